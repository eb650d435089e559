/*
 * Holds a composite chart element of the report model: its XML chart document, a cached rendered
 * image and chart object, and six own properties (locale, URL, URL description, URL target, image
 * resolution, preview) placed after the properties inherited from RawElement. Properties are
 * reached by name or by absolute index; indices below m_IndexOffset go to the superclass, and the
 * rest select one field through parallel static arrays. A getter returns the local field when it
 * is set and otherwise resolves a default through a fixed chain of styles. The static block must
 * fill the name and type arrays before any index-based method is used.
 */
package com.alvator.report2.raw.model;

import com.alvator.i18n.Name;
import org.jdom2.Document;
import org.jdom2.Element;
import com.alvator.property.DefaultStyle;
import com.alvator.property.IStyle;
import com.alvator.property.Property;
import com.alvator.property.PropertyImplementor;
import com.alvator.property.PropertyType;
import com.alvator.report2.raw.StyleManager;
import com.alvator.sax.BeanUtil;
import com.alvator.sax.IBean;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

public class CompositeChart extends RawElement
	implements IBean, PropertyImplementor {
	public String getTagName() {
		return "composite-chart";
	}

	/**
	 * Hides the inherited Growable and Shrinkable properties; getPropertyNames removes the same
	 * two names, so both stay out of the listed properties.
	 */
	public static boolean isHidden(String methodName) {
		if (BeanUtil.methodMatches(methodName, "RawElement.Growable"))   return true;
		if (BeanUtil.methodMatches(methodName, "RawElement.Shrinkable")) return true;
		return false;
	}

	public void loaded() {
		super.loaded();
	}

	/**
	 * Flushes the cached image to release its pixel resources and drops the chart document; the
	 * cached chart object is left in place.
	 */
	public void dispose() {
		if (m_Image != null) {
			m_Image.flush();
			m_Image = null;
		}

		if (m_Document != null) {
			m_Document = null;
		}
	}

	/**
	 * Writes only locally set values, so values resolved from styles are not written unless
	 * cacheProperties has first pinned them into the fields.
	 */
	public void copyAttrs(Element element) {
		if (m_Locale  != null) element.setAttribute("locale",       m_Locale.toString());
		if (m_URL     != null) element.setAttribute("url",          m_URL);

		if (m_URLDescription != null) {
			element.setAttribute("url-description", m_URLDescription);
		}
		if (m_URLTarget != null) {
			element.setAttribute("url-target", m_URLTarget);
		}

		if (m_ImageResolution != null) {
			element.setAttribute("image-resolution", m_ImageResolution.toString());
		}

		if (m_Preview != null) {
		    element.setAttribute("preview", (m_Preview ? "Yes" : "No"));
		}

		if (m_ChartURL != null) element.setAttribute("chart-url", m_ChartURL);

		super.copyAttrs(element);
	}

	public Object shallowCopy()
		throws InstantiationException, IllegalAccessException {
		// The clone shares the same image and cached chart objects as this element; no copies are
		// made.
		CompositeChart clone = (CompositeChart)super.shallowCopy();

		clone.m_ChartURL = m_ChartURL;

		clone.m_Image = m_Image;

		clone.m_CachedCompositeChart = m_CachedCompositeChart;

		return clone;
	}

	/**
	 * @see com.alvator.report2.raw.model.RawElement#invalidateImageCache()
	 */
	protected void invalidateImageCache() {
		// Only the image is dropped; the document and cached chart stay, and getImage returns null
		// until setImage is called.
		m_Image = null;
	}

	/**
	* Document.
	*		<p> An XML document for the chart.
	* @see #getDocument
	* @see #setDocument(Document)
	**/

	protected Document m_Document;

	/**
	* Returns Document.
	*		<p> An XML document for the chart.
	**/

	public Document getDocument() {
		return m_Document;
	}

	/**
	* Sets the value of Document.
	* @see #getDocument
	**/

	public void setDocument(Document document) {
		m_Document = document;
		// The image is cleared because it was drawn from the previous document and no longer
		// matches the new one.
		m_Image = null;
	}

	/**
	 * @return Returns the m_ChartURL.
	 */
	public String getChartURL() {
		return m_ChartURL;
	}
	/**
	 * @param url The URL to set.
	 */
	public void setChartURL(String url) {
		m_ChartURL = url;
	}
	public java.awt.Image getImage() {
		return m_Image;
	}
	public void setImage(java.awt.Image image) {
		m_Image = image;
	}
	/**
	 * @return Returns the m_CachedCompositeChart.
	 */
	public com.alvator.chart2.model.CompositeChart getCachedCompositeChart() {
		return m_CachedCompositeChart;
	}
	/**
	 * @param cachedCompositeChart The m_CachedCompositeChart to set.
	 */
	public void setCachedCompositeChart(
		com.alvator.chart2.model.CompositeChart cachedCompositeChart) {
		m_CachedCompositeChart = cachedCompositeChart;
	}

	protected String m_ChartURL;

	/**
	 * Transient, so Java serialization skips the image and the cached chart.
	 */
	protected transient java.awt.Image m_Image;

	protected transient com.alvator.chart2.model.CompositeChart m_CachedCompositeChart;

	public void cacheProperties() {
		// Walks every index, both inherited and own, and fills each unset slot with its resolved
		// default, so later reads no longer depend on styles. Preview is normally skipped here
		// because it starts as TRUE.
		for (int i = 0, end = getPropertyCount(); i < end; i++) {
			if (getLocalPropertyValue(i) == null) {
				setPropertyValue(i, getDefaultPropertyValue(i));
			}
		}
	}

	/**
	* Locale.
	* @see #getLocale
	* @see #setLocale(java.util.Locale)
	**/

	protected Locale m_Locale;

	/**
	* Returns Locale.
	**/

	public Locale getLocale() {
		if (m_Locale != null) {
			return m_Locale; 
		} else {
			// Locale occupies the first own slot: with m_IndexOffset of N, Locale is N, URL is
			// N+1, and Preview is N+5.
			return (Locale)getDefaultPropertyValue(m_IndexOffset + 1 - 1);
		}
	}

	/**
	* Sets the value of Locale.
	* @see #getLocale
	**/

	public void setLocale(Locale locale) {
		m_Locale = locale;
	}

	/**
	* URL.
	*		<p> The URL for this report element.
	* @see #getURL
	* @see #setURL(String)
	**/

	protected String m_URL;

	/**
	* Returns URL.
	*		<p> The URL for this report element.
	**/

	public String getURL() {
		if (m_URL != null) {
			return m_URL; 
		} else {
			return (String)getDefaultPropertyValue(m_IndexOffset + 2 - 1);
		}
	}

	/**
	* Sets the value of URL, trimmed.
	* @see #getURL
	**/

	public void setURL(String uRL) {
		m_URL = uRL;

		// Null is kept as null, which clears the local value so that getURL falls back to the
		// default chain; " a.html " is stored as "a.html".
		if (m_URL != null) {
			m_URL = m_URL.trim();
		}
	}

	/**
	* URLDescription.
	*		<p> The description for the URL.
	* @see #getURLDescription
	* @see #setURLDescription(String)
	**/

	protected String m_URLDescription;

	/**
	* Returns URLDescription.
	*		<p> The description for the URL.
	**/

	public String getURLDescription() {
		if (m_URLDescription != null) {
			return m_URLDescription; 
		} else {
			return (String)getDefaultPropertyValue(m_IndexOffset + 3 - 1);
		}
	}

	/**
	* Sets the value of URLDescription.
	* @see #getURLDescription
	**/

	public void setURLDescription(String uRLDescription) {
		m_URLDescription = uRLDescription;
	}

	/**
	* URLTarget.
	*		<p> The HTML target used for navigation based on the URL.
	* @see #getURLTarget
	* @see #setURLTarget(String)
	**/

	protected String m_URLTarget;

	/**
	* Returns URLTarget.
	*		<p> The HTML target used for navigation based on the URL.
	**/

	public String getURLTarget() {
		if (m_URLTarget != null) {
			return m_URLTarget; 
		} else {
			return (String)getDefaultPropertyValue(m_IndexOffset + 4 - 1);
		}
	}

	/**
	* Sets the value of URLTarget.
	* @see #getURLTarget
	**/

	public void setURLTarget(String uRLTarget) {
		m_URLTarget = uRLTarget;
	}

	/**
	* ImageResolution.
	*		<p> The quality of the image.
	* @see #getImageResolution
	* @see #setImageResolution(int)
	**/

	protected Integer m_ImageResolution;

	/**
	* Returns ImageResolution.
	*		<p> The quality of the image.
	**/

	public int getImageResolution() {
		if (m_ImageResolution != null) {
			return m_ImageResolution; 
		} else {
			return ((Integer)getDefaultPropertyValue(m_IndexOffset + 5 - 1)).intValue();
		}
	}

	/**
	* Sets the value of ImageResolution; negative values become 0.
	* @see #getImageResolution
	**/

	public void setImageResolution(int imageResolution) {
		// Clamps the value, so -5 is stored as 0; 0 and positive values are stored unchanged.
		if (imageResolution < 0) {
			imageResolution = 0;
		}

		m_ImageResolution = imageResolution;
	}

	/**
	* Sets the value of ImageResolution; negative values become 0.
	*		<p> The quality of the image.
	**/

	public void setImageResolution(Integer imageResolution) {
		// Null passes through unchanged and clears the local value, so getImageResolution resolves
		// a default again.
		if ((imageResolution != null) && (imageResolution.intValue() < 0)) {
			imageResolution = 0;
		}

		m_ImageResolution = imageResolution;
	}

	/**
	 * Preview.
	 *	<p> Whether to preview-render the composite chart
	 * @see #isPreview
	 * @see #setPreview(boolean)
	 **/

	protected Boolean m_Preview = Boolean.TRUE;

	/**
	 * Returns Preview.
	 *	<p> Whether to preview-render the composite chart
	 **/

	public boolean isPreview() {
		if (m_Preview != null) {
			return m_Preview.booleanValue();
		} else {
			return ((Boolean) getDefaultPropertyValue(m_IndexOffset + 6 - 1)).booleanValue();
		}
	}

	/**
	 * Sets the value of Preview.
	 * @see #isPreview
	 **/

	public void setPreview(boolean preview) {
		m_Preview = Boolean.valueOf(preview);
	}

	/**
	 * Sets the value of Preview.
	 *	<p> Whether to preview-render the composite chart
	 **/

	public void setPreview(Boolean preview) {
		m_Preview = preview;
	}

	public void getPropertyNames(Set<Name> names) {
		names.addAll(Arrays.asList(m_PropertyNames));
		// Own names are added first; the superclass then adds its names before the two hidden ones
		// are removed.
		super.getPropertyNames(names);

		names.remove(Name.apply("RawElement.Growable",  ""));
		names.remove(Name.apply("RawElement.Shrinkable", ""));
	}

	public int getPropertyCount() {
		// Own properties are stacked after the superclass's, so with 20 inherited properties the
		// count is 26.
		return m_IndexOffset + m_PropertyNameStrings.length;
	}

	public static int getStaticPropertyCount() {
		return m_IndexOffset + m_PropertyNameStrings.length;
	}

	public int getPropertyIndex(String name) {
		// Own names are searched first, so a name present in both this class and the superclass
		// resolves to this class's slot; "Common.URL" gives subIndex 1 and returns m_IndexOffset +
		// 1.
		int subIndex = BeanUtil.indexOf(name, m_PropertyNameStrings);

		if (subIndex < 0) {
			return super.getPropertyIndex(name);
		} else {
			return subIndex + m_IndexOffset;
		}
	}

	public Property getProperty(Name name) {
		int subIndex = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);

		if (subIndex < 0) {
			return super.getProperty(name);
		} else {
			int index = subIndex + m_IndexOffset;
			return new Property(this, index);
		}
	}

	public Name getPropertyName(int index) {
		if (index < m_IndexOffset) {
			return super.getPropertyName(index);
		} else {
			return m_PropertyNames[index - m_IndexOffset];
		}
	}

	public PropertyType getPropertyType(int index) {
		if (index < m_IndexOffset) {
			return super.getPropertyType(index);
		} else {
			return m_PropertyTypes[index - m_IndexOffset];
		}
	}

	/**
	 * Indices below the offset are handed to the superclass unchanged; only the upper range is
	 * converted to 0..5.
	 */
	public void setPropertyValue(int index, Object value) {
		if (index < m_IndexOffset) {
			super.setPropertyValue(index, value); return;
		}

		try {
			index -= m_IndexOffset;

			switch (index) {
				case 0:
					m_Locale = (Locale)value;
					break;
				case 1:
					// Trims here as well, so a value set by index matches one set through setURL.
					m_URL = (String)value;

					if (m_URL != null) {
						m_URL = m_URL.trim();
					}

					break;
				case 2:
					m_URLDescription = (String)value;
					break;
				case 3:
					m_URLTarget = (String)value;
					break;
				case 4:
					// Goes through the setter so that negative resolutions are clamped here too.
					setImageResolution((Integer)value);
					break;
				case 5:
					m_Preview = ((Boolean) value);
					break;
				default:
					throw new IllegalArgumentException("No such property index: " + index + " in " + getClass());
			}
		} catch (Exception ex) {
			// A wrong value type causes a ClassCastException, and an unknown index causes its own
			// exception; both are rewrapped here. The message reports the relative index, 0..5,
			// not the absolute one.
			throw new IllegalArgumentException("Error setting " + index + " with " + value + "(" + (value == null ? null : value.getClass()) + ") : " + ex);
		}
	}

	public Object getPropertyValue(Name name) {
		int subIndex = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);

		if (subIndex < 0) {
			return super.getPropertyValue(name);
		} else {
			// Converts the name to its absolute index and reads through the index-based path,
			// which applies the same default resolution as the getters.
			return getPropertyValue(m_IndexOffset + subIndex);
		}
	}

	public boolean isLocalPropertyValue(int index) {
		return getLocalPropertyValue(index) != null;
	}

	@Override
	protected Object getLocalPropertyValue(int index) {
		if (index < m_IndexOffset) {
			return super.getLocalPropertyValue(index);
		}

		// Returns null for any property not set on this element, and isLocalPropertyValue and
		// cacheProperties depend on that.
		switch (index - m_IndexOffset) {
			case 0:
				return m_Locale;
			case 1:
				return m_URL;
			case 2:
				return m_URLDescription;
			case 3:
				return m_URLTarget;
			case 4:
				return m_ImageResolution;
			case 5:
				return m_Preview;
			default:
				throw new IllegalArgumentException("No such property index " + index + " in " + getClass());
		}
	}

	@Override
	protected Object getDefaultPropertyValue(int index) {
		if (index < m_IndexOffset) {
			return super.getDefaultPropertyValue(index);
		}

		// Resolution order, where each step runs only while the value is still null: this
		// element's own style, then the parent's resolved value (only for names StyleManager marks
		// as inherited), then the provider's style named by getDefaultStyle, then
		// DefaultStyle.current().
		Object defaultPropertyValue = null;

		Name propertyName = m_PropertyNames[index - m_IndexOffset];

		if (m_Style != null) {
			defaultPropertyValue = m_Style.getValue(propertyName);
		}

		if ((defaultPropertyValue == null) && StyleManager.isInherited(propertyName)) {
			IStyledElement parentStyledElement = getParentStyledElement();

			if (parentStyledElement != null) {
				defaultPropertyValue = parentStyledElement.getPropertyValue(propertyName);
			}
		}

		if (defaultPropertyValue == null) {
			IResourceProvider resourceProvider = getResourceProvider();

			if (resourceProvider != null) {
				IStyle style = resourceProvider.getStyle(getDefaultStyle());

				if (style != null) {
					defaultPropertyValue = style.getValue(propertyName);
				}
			}
		}

		if (defaultPropertyValue == null) {
			defaultPropertyValue = DefaultStyle.current().getValue(propertyName);
		}

		return defaultPropertyValue;
	}

	/**
	 * The order here must match the switch cases and the offsets used by the getters; each name's
	 * type is at the same position in m_PropertyTypeStrings.
	 */
	private static String[] m_PropertyNameStrings = {
		"Common.Locale".intern(),
		"Common.URL".intern(),
		"Common.URLDescription".intern(),
		"Common.URLTarget".intern(),
		"Common.ImageResolution".intern(),
		"Common.Preview".intern()
	};

	private static String[] m_PropertyTypeStrings = {
		"Locale",
		"String",
		"String",
		"Choice.URLTarget",
		"Integer",
		"Boolean"
	};

	private static int m_IndexOffset;

	private static Name[] m_PropertyNames;

	private static PropertyType[] m_PropertyTypes;

	static {
		try {
			// Takes the superclass's total count as the base, so own indices begin right after
			// every RawElement property.
			m_IndexOffset = RawElement.getStaticPropertyCount();

			int size = m_PropertyNameStrings.length;
			m_PropertyNames = new Name[size];
			m_PropertyTypes = new PropertyType[size];

			for (int i = 0; i < size; i++) {
				m_PropertyNames[i] = BeanUtil.getName(m_PropertyNameStrings[i]);
				m_PropertyTypes[i] = BeanUtil.getType(m_PropertyTypeStrings[i]);
			}
		} catch (Throwable t) {
			// Errors are logged rather than rethrown, so a failure leaves the class loaded with
			// partly filled arrays.
			logError("Error in property initialization", t);
		}
	}

	public static int getIndexOffset() {
		return m_IndexOffset;
	}

	public CompositeChart deepCopy() {
		CompositeChart copy = new CompositeChart();
		copyInto(copy);
		return copy;
	}

	/**
	 * The superclass fields are copied first. The image and cached chart are shared with the copy,
	 * while the document is cloned deeply, so later edits to the copy's XML leave the original's
	 * untouched.
	 */
	protected void copyInto(CompositeChart copy) {
		super.copyInto(copy);

		copy.m_Locale = m_Locale;

		copy.m_URL = m_URL;

		copy.m_URLDescription = m_URLDescription;

		copy.m_URLTarget = m_URLTarget;

		copy.m_ImageResolution = m_ImageResolution;

		copy.m_Preview = m_Preview;

		copy.m_ChartURL = m_ChartURL;

		copy.m_Image = m_Image;

		copy.m_CachedCompositeChart = m_CachedCompositeChart;

		if (m_Document != null) {
			copy.m_Document = m_Document.clone();
		}
	}
}
