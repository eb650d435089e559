/*
 * Models a callback element: a set of parameters keyed by their key, a text body, an optional
 * control source, an optional JDOM document, a type string and a cached render object. It adds
 * four properties after RawElement's (show-as-image, image resolution, control source, text) and
 * resolves unset values through the same chain as its siblings: its own style, an inherited parent
 * value, the provider's default style, then DefaultStyle. Changing the parameters, the text or the
 * control source sets the cached render to null, so a stored render is discarded after those
 * edits; changing the type, show-as-image or resolution leaves it as it is. The typed parameter
 * getters parse string values and fall back to a caller-supplied default.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Represents a callback raw element with its parameters and an optional document
 *
 */
public class CallbackElement extends RawElement implements IBean, PropertyImplementor {

	public static boolean isHidden(String property) {
		return false;
	}

	public String getTagName() {
		return "callback";
	}

	public void loaded() {
		super.loaded();
		// The control source is optional, but each parameter is always loaded.
		if (m_ControlSource != null) {
			m_ControlSource.loaded();
		}
		// Values come out in HashMap order, not in the order they were added.
		Iterator<Parameter> it = m_Parameters.values().iterator();
		while (it.hasNext()) {
			IBean obj = it.next();
			obj.loaded();
		}
	}

	public void dispose() {
		// Drops the control source, document and parameter map after disposing each parameter; the
		// null checks make a second call do nothing.
		if (m_ControlSource != null) {
			m_ControlSource.dispose();
			m_ControlSource = null;
		}
		if (m_Document != null) {
			m_Document = null;
		}
		if (m_Parameters != null) {
			Iterator<Parameter> it = m_Parameters.values().iterator();
			while (it.hasNext()) {
				IBean obj = it.next();
				obj.dispose();
			}
		}
		m_Parameters = null;
	}

	public void copyAttrs(Element elem) {
		// Only locally set values become attributes; the resolution is written in decimal form
		// through Integer.toString.
		if (m_ShowAsImage != null) {
			elem.setAttribute("show-as-image", m_ShowAsImage.booleanValue() ? "Yes" : "No");
		}
		if (m_ImageResolution != null) {
			elem.setAttribute("image-resolution", m_ImageResolution.toString());
		}
		if (m_Type != null) {
			elem.setAttribute("type", m_Type);
		}
		super.copyAttrs(elem);
	}

	public Object shallowCopy() throws InstantiationException, IllegalAccessException {
		// Beyond the superclass copy, the type and the cached render are carried over, and the
		// render object is shared rather than copied.
		CallbackElement newObj = (CallbackElement) super.shallowCopy();
		newObj.m_Type = m_Type;
		newObj.m_CachedRender = m_CachedRender;
		return newObj;
	}

	public String getString(String name) {
		String rv = null;
		// Returns null both when no parameter has that key and when the parameter's value is null.
		Parameter param = getParameter(name);
		if (param != null) {
			rv = param.getValue();
		}
		return rv;
	}

	public int getInt(String name, int defaultValue) {
		int rv = defaultValue;
		Parameter param = getParameter(name);
		if (param != null) {
			try {
				// For example, "12" yields 12, while "12.5", "" or a null value (Integer.parseInt
				// throws NumberFormatException for null) yields defaultValue.
				rv = Integer.parseInt(param.getValue());
			} catch (NumberFormatException nfe) {
				// ignore
			}
		}
		return rv;
	}

	public double getDouble(String name, double defaultValue) {
		double rv = defaultValue;
		Parameter param = getParameter(name);
		if (param != null) {
			try {
				// For example, "3.5" yields 3.5, while "abc" yields defaultValue.
				rv = Double.parseDouble(param.getValue());
			} catch (NumberFormatException nfe) {
				// ignore
			}
		}
		return rv;
	}

	/**
	 * Returns the document attached to this element
	 * 
	 * @return the document
	 */
	public Document getDocument() {
		return m_Document;
	}

	/**
	 * Sets the document attached to this element
	 * 
	 * @param v
	 *            the document
	 */
	public void setDocument(Document v) {
		m_Document = v;
	}

	/* Parameters, keyed by parameter key */

	public void addParameter(Parameter ref) {
		String key = ref.getKey();
		// The map is keyed by getKey(), so a second parameter with the same key replaces the
		// first.
		m_Parameters.put(key, ref);
		m_CachedRender = null;
	}

	public void removeParameter(Parameter ref) {
		String key = ref.getKey();
		// Removes whatever is stored under this key, even if it is a different Parameter object.
		m_Parameters.remove(key);
		m_CachedRender = null;
	}

	public Parameter getParameter(String key) {
		return m_Parameters.get(key);
	}

	public Iterator<Parameter> getParameterIterator() {
		return m_Parameters.values().iterator();
	}

	public int getParameterCount() {
		return m_Parameters.size();
	}

	public Map<String, Parameter> getParameterMap() {
		// Returns the live map; edits made through it do not clear the cached render.
		return m_Parameters;
	}

	public void setParameterMap(Map<String, Parameter> map) {
		m_Parameters = map;
		m_CachedRender = null;
	}

	protected Map<String, Parameter> m_Parameters = new HashMap<String, Parameter>();

	public String getType() { return m_Type; }

	public void setType(String value) { 
		this.m_Type = value;
		// Trimmed on input, so " chart " is stored as "chart"; null stays null.
		if ( m_Type != null )
			m_Type = m_Type.trim();
	}

	public Object getCachedRender() { return m_CachedRender; }

	public void setCachedRender(Object cachedRender) { m_CachedRender = cachedRender; }

	protected Boolean m_ShowAsImage;
	protected Integer m_ImageResolution;
	protected String m_Type;
	/**
	 * Transient, so it is not serialized; it is set to null whenever the parameters, the text or
	 * the control source change.
	 */
	transient protected Object m_CachedRender;

	/* Properties implemented from PropertyImplementor */

	public void addText(String text) {
		// Appends to the existing text; after setText(null) the next call starts a new string.
		if (m_Text == null) {
			m_Text = text;
		} else {
			m_Text = m_Text + text;
		}
		m_CachedRender = null;
	}

	public void setText(String t) {
		m_Text = t;
		m_CachedRender = null;
	}

	public String getText() {
		return m_Text;
	}

	/**
	 * Starts as "", so getLocalPropertyValue reports text as set and cacheProperties leaves it
	 * alone unless setText(null) was called.
	 */
	protected String m_Text = "";

	public void cacheProperties() {
		for (int i = 0, n = getPropertyCount(); i < n; i++) {
			if (getLocalPropertyValue(i) == null) {
				setPropertyValue(i, getDefaultPropertyValue(i));
			}
		}
	}

	public ControlSource getControlSource() {
		if (m_ControlSource != null) {
			return m_ControlSource;
		} else {
			// Control source is local index 2, show-as-image 0, resolution 1 and text 3.
			return (ControlSource) getDefaultPropertyValue(m_IndexOffset + 2);
		}
	}

	public void setControlSource(ControlSource v) {
		m_ControlSource = v;
		m_CachedRender = null;
	}

	public boolean isShowAsImage() {
		Object result = m_ShowAsImage;
		if (result == null) {
			result = getDefaultPropertyValue(m_IndexOffset);
		}
		return ((Boolean) result).booleanValue();
	}

	public void setShowAsImage(boolean v) {
		m_ShowAsImage = v;
	}

	public void setShowAsImage(Boolean v) {
		m_ShowAsImage = v;
	}

	public int getImageResolution() {
		Object result = m_ImageResolution;
		if (result == null) {
			result = getDefaultPropertyValue(m_IndexOffset + 1);
		}
		return ((Integer) result).intValue();
	}

	public void setImageResolution(int v) {
		// Negative values are stored as 0, for example -72 becomes 0.
		if (v < 0) {
			v = 0;
		}
		m_ImageResolution = v;
	}

	public void setImageResolution(Integer v) {
		// Null stays allowed and means unset, so the style chain supplies the value.
		if (v != null && v.intValue() < 0) {
			v = 0;
		}
		m_ImageResolution = v;
	}

	public void getPropertyNames(Set<Name> c) {
		c.addAll(Arrays.asList(m_PropertyNames));
		super.getPropertyNames(c);
	}

	public int getPropertyCount() {
		return m_IndexOffset + m_PropertyNameStrings.length;
	}

	public static int getStaticPropertyCount() {
		return m_IndexOffset + m_PropertyNameStrings.length;
	}

	public int getPropertyIndex(String name) {
		int index = BeanUtil.indexOf(name, m_PropertyNameStrings);
		if (index < 0) {
			return super.getPropertyIndex(name);
		} else {
			return m_IndexOffset + index;
		}
	}

	public Property getProperty(Name name) {
		int index = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
		if (index < 0) {
			return super.getProperty(name);
		} else {
			index += m_IndexOffset;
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

	public com.alvator.property.PropertyType getPropertyType(int index) {
		if (index < m_IndexOffset) {
			return super.getPropertyType(index);
		} else {
			return m_PropertyTypes[index - m_IndexOffset];
		}
	}

	public void setPropertyValue(int index, Object aValue) {
		if (index < m_IndexOffset) {
			super.setPropertyValue(index, aValue);
		} else {
			try {
				index -= m_IndexOffset;
				switch (index) {
				case 0: {
					m_ShowAsImage = (Boolean) aValue;
					break;
				}
				case 1: {
					// Goes through the setter so property writes clamp negatives as well.
					setImageResolution((Integer) aValue);
					break;
				}
				case 2: {
					// Clears the cache just as setControlSource does.
					m_ControlSource = (ControlSource) aValue;
					m_CachedRender = null;
					break;
				}
				case 3: {
					m_Text = (String) aValue;
					// As in setText, a text change invalidates the cached render.
					m_CachedRender = null;
					break;
				}
				default: {
					throw new IllegalArgumentException("No such property index: " + index + " in " + getClass());
				}
				}
			} catch (Exception ex) {
				// The index in this message is local, not global.
				throw new IllegalArgumentException("Error setting " + index + " with " + aValue + "(" + (aValue == null ? null : aValue.getClass()) + ") : " + ex);
			}
		}
	}

	public Object getPropertyValue(Name name) {
		int index = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
		if (index < 0) {
			return super.getPropertyValue(name);
		}
		return getPropertyValue(m_IndexOffset + index);
	}

	public boolean isLocalPropertyValue(int index) {
		return getLocalPropertyValue(index) != null;
	}

	protected Object getLocalPropertyValue(int index) {
		if (index < m_IndexOffset) {
			return super.getLocalPropertyValue(index);
		} else {
			switch (index - m_IndexOffset) {
			case 0: {
				return m_ShowAsImage;
			}
			case 1: {
				return m_ImageResolution;
			}
			case 2: {
				return m_ControlSource;
			}
			case 3: {
				return m_Text;
			}
			default: {
				throw new IllegalArgumentException("No such property index " + index + " in " + getClass());
			}
			}
		}
	}

	protected Object getDefaultPropertyValue(int index) {
		if (index < m_IndexOffset) {
			return super.getDefaultPropertyValue(index);
		} else {
			Object result = null;
			Name name = m_PropertyNames[index - m_IndexOffset];
			if (m_Style != null) {
				result = m_Style.getValue(name);
			}
			if (result == null && StyleManager.isInherited(name)) {
				IStyledElement p = getParentStyledElement();
				if (p != null) {
					result = p.getPropertyValue(name);
				}
			}
			if (result == null) {
				IResourceProvider rp = getResourceProvider();
				if (rp != null) {
					IStyle style = rp.getStyle(getDefaultStyle());
					if (style != null) {
						result = style.getValue(name);
					}
				}
			}
			if (result == null) {
				result = DefaultStyle.current().getValue(name);
			}
			return result;
		}
	}

	private static String[] m_PropertyNameStrings = {
			"Common.ShowAsImage".intern(),
			"Common.ImageResolution".intern(),
			"CallbackElement.ControlSource".intern(),
			"CallbackElement.Text".intern()
			};

	private static String[] m_PropertyTypeStrings = {
			"Boolean",
			"Integer",
			"ControlSource",
			"String"
			};

	private static int m_IndexOffset;

	private static Name[] m_PropertyNames;

	private static com.alvator.property.PropertyType[] m_PropertyTypes;

	static {
		try {
			// The offset is read once from RawElement, so these four indices follow all of its
			// properties.
			m_IndexOffset = RawElement.getStaticPropertyCount();
			int n = m_PropertyNameStrings.length;

			m_PropertyNames = new Name[n];
			m_PropertyTypes = new com.alvator.property.PropertyType[n];
			for (int i = 0; i < n; i++) {
				m_PropertyNames[i] = BeanUtil.getName(m_PropertyNameStrings[i]);
				m_PropertyTypes[i] = BeanUtil.getType(m_PropertyTypeStrings[i]);
			}
		} catch (Throwable t) {
			// Failures are logged rather than thrown, so the name and type arrays may stay unset.
			logError("Error in property initialization", t);
		}
	}

	public static int getIndexOffset() { return m_IndexOffset; }

	protected ControlSource m_ControlSource;

	protected Document m_Document;

	public CallbackElement deepCopy() {
		// Builds a fresh instance and lets copyInto fill it, so subclasses can reuse copyInto.
		CallbackElement newObject = new CallbackElement();
		copyInto(newObject);
		return newObject;
	}

	protected void copyInto(CallbackElement newObject) {
		super.copyInto(newObject);
		newObject.m_ShowAsImage = m_ShowAsImage;
		newObject.m_ImageResolution = m_ImageResolution;
		newObject.m_Type = m_Type;
		// The render object is shared by reference here, but any addParameter call in the loop
		// below sets it to null on the copy, so it survives only when there are no parameters.
		newObject.m_CachedRender = m_CachedRender;
		if (m_ControlSource != null) {
			newObject.m_ControlSource = m_ControlSource.deepCopy();
		}
		if (m_Document != null) {
			// The document is cloned through JDOM's clone, so the copy can be edited on its own.
			newObject.m_Document = m_Document.clone();
		}
		newObject.m_Parameters = new HashMap<String, Parameter>();
		for (Iterator<Map.Entry<String, Parameter>> it = m_Parameters.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<String, Parameter> entry = it.next();
			Parameter ref = entry.getValue();
			// Each deep copy is stored under its own key.
			newObject.addParameter(ref.deepCopy());
		}
		// Text is copied last, after the parameter loop has finished.
		newObject.m_Text = m_Text;
	}
}
