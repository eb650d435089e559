package com.alvator.report2.raw.model;

import com.alvator.i18n.Name;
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
import java.util.Set;

/**
 *
 * Superclass which provides access to the Column properties.
 */
public class ColumnElement extends RawElementHolder
	implements IBean, PropertyImplementor {
	/**
	 * The tag name is held per instance and starts null; copyAttrs never writes it as an
	 * attribute.
	 */
	private String m_TagName;

	public String getTagName() {
		return m_TagName;
	}

	public void setTagName(String tagName) {
		m_TagName = tagName;
	}

	public static boolean isHidden(String methodName) {
		return false;
	}

	public void loaded() {
		super.loaded();
	}

	public void dispose() {
	}

	/**
	 * Writes only properties set on this element, so unset ones stay absent and fall back to their
	 * defaults when read back. Border flags are written as "Yes" or "No". The superclass
	 * attributes are added after these.
	 */
	public void copyAttrs(Element element) {
		if (m_BackgroundStyle != null) {
			element.setAttribute("background-style", m_BackgroundStyle);
		}

		if (m_BorderColor != null) {
			element.setAttribute("border-color", m_BorderColor);
		}

		if (m_BorderWidth != null) {
			element.setAttribute("border-width", m_BorderWidth.toString());
		}

		if (m_LB != null) {
			element.setAttribute("border-left", m_LB.booleanValue() ? "Yes" : "No");
		}

		if (m_TB != null) {
			element.setAttribute("border-top", m_TB.booleanValue() ? "Yes" : "No");
		}

		if (m_RB != null) {
			element.setAttribute("border-right", m_RB.booleanValue() ? "Yes" : "No");
		}

		if (m_BB != null) {
			element.setAttribute("border-bottom", m_BB.booleanValue() ? "Yes" : "No");
		}

		super.copyAttrs(element);
	}

	public Object shallowCopy()
		throws InstantiationException, IllegalAccessException {
		return super.shallowCopy();
	}

	/**
	 * Fixes the current effective values by copying each default into every unset slot, so later
	 * changes to defaults no longer affect this element. The loop covers inherited indices too,
	 * because getPropertyCount includes the offset.
	 */
	public void cacheProperties() {
		for (int i = 0, end = getPropertyCount(); i < end; i++) {
			if (getLocalPropertyValue(i) == null) {
				setPropertyValue(i, getDefaultPropertyValue(i));
			}
		}
	}

	/**
	* BackgroundStyle.
	* @see #getBackgroundStyle
	* @see #setBackgroundStyle(String)
	**/

	protected String m_BackgroundStyle;

	/**
	* Returns BackgroundStyle.
	**/

	public String getBackgroundStyle() {
		if (m_BackgroundStyle != null) {
			return m_BackgroundStyle; 
		} else {
			// The index is the offset plus the 1-based position minus one. With an offset of 10,
			// BackgroundStyle is index 10 and BB is index 16.
			return (String)getDefaultPropertyValue(m_IndexOffset + 1 - 1);
		}
	}

	/**
	* Sets the value of BackgroundStyle.
	* @see #getBackgroundStyle
	**/

	public void setBackgroundStyle(String backgroundStyle) {
		m_BackgroundStyle = backgroundStyle;
	}

	/**
	* BorderColor.
	*		<p> The color used for booder.
	* @see #getBorderColor
	* @see #setBorderColor(String)
	**/

	protected String m_BorderColor;

	/**
	* Returns BorderColor.
	*		<p> The color used for booder.
	**/

	public String getBorderColor() {
		if (m_BorderColor != null) {
			return m_BorderColor; 
		} else {
			return (String)getDefaultPropertyValue(m_IndexOffset + 2 - 1);
		}
	}

	/**
	* Sets the value of BorderColor.
	* @see #getBorderColor
	**/

	public void setBorderColor(String borderColor) {
		m_BorderColor = borderColor;
	}

	/**
	* BorderWidth.
	*		<p> The border width of this Element.
	* @see #getBorderWidth
	* @see #setBorderWidth(int)
	**/

	protected Integer m_BorderWidth;

	/**
	* Returns BorderWidth.
	*		<p> The border width of this Element.
	**/

	public int getBorderWidth() {
		if (m_BorderWidth != null) {
			return m_BorderWidth; 
		} else {
			// The unboxing needs getDefaultPropertyValue to return a non-null Integer for this
			// index.
			return ((Integer)getDefaultPropertyValue(m_IndexOffset + 3 - 1)).intValue();
		}
	}

	/**
	* Sets the value of BorderWidth.
	* @see #getBorderWidth
	**/

	public void setBorderWidth(int borderWidth) {
		m_BorderWidth = borderWidth;
	}

	/**
	* Sets the value of BorderWidth.
	*		<p> The border width of this Element.
	**/

	public void setBorderWidth(Integer borderWidth) {
		m_BorderWidth = borderWidth;
	}

	/**
	* LB.
	*		<p> Whether Column has left border
	* @see #isLB
	* @see #setLB(boolean)
	**/

	protected Boolean m_LB;

	/**
	* Returns LB.
	*		<p> Whether Column has left border
	**/

	public boolean isLB() {
		if (m_LB != null) {
			return m_LB; 
		} else {
			return ((Boolean)getDefaultPropertyValue(m_IndexOffset + 4 - 1)).booleanValue();
		}
	}

	/**
	* Sets the value of LB.
	* @see #isLB
	**/

	public void setLB(boolean lB) {
		m_LB = lB;
	}

	/**
	* Sets the value of LB.
	*		<p> Whether Column has left border
	**/

	public void setLB(Boolean lB) {
		m_LB = lB;
	}

	/**
	* TB.
	*		<p> Whether Column has top border
	* @see #isTB
	* @see #setTB(boolean)
	**/

	protected Boolean m_TB;

	/**
	* Returns TB.
	*		<p> Whether Column has top border
	**/

	public boolean isTB() {
		if (m_TB != null) {
			return m_TB; 
		} else {
			return ((Boolean)getDefaultPropertyValue(m_IndexOffset + 5 - 1)).booleanValue();
		}
	}

	/**
	* Sets the value of TB.
	* @see #isTB
	**/

	public void setTB(boolean tB) {
		m_TB = tB;
	}

	/**
	* Sets the value of TB.
	*		<p> Whether Column has top border
	**/

	public void setTB(Boolean tB) {
		m_TB = tB;
	}

	/**
	* RB.
	*		<p> Whether Column has right border
	* @see #isRB
	* @see #setRB(boolean)
	**/

	protected Boolean m_RB;

	/**
	* Returns RB.
	*		<p> Whether Column has right border
	**/

	public boolean isRB() {
		if (m_RB != null) {
			return m_RB; 
		} else {
			return ((Boolean)getDefaultPropertyValue(m_IndexOffset + 6 - 1)).booleanValue();
		}
	}

	/**
	* Sets the value of RB.
	* @see #isRB
	**/

	public void setRB(boolean rB) {
		m_RB = rB;
	}

	/**
	* Sets the value of RB.
	*		<p> Whether Column has right border
	**/

	public void setRB(Boolean rB) {
		m_RB = rB;
	}

	/**
	* BB.
	*		<p> Whether Column has bottom border
	* @see #isBB
	* @see #setBB(boolean)
	**/

	protected Boolean m_BB;

	/**
	* Returns BB.
	*		<p> Whether Column has bottom border
	**/

	public boolean isBB() {
		if (m_BB != null) {
			return m_BB; 
		} else {
			return ((Boolean)getDefaultPropertyValue(m_IndexOffset + 7 - 1)).booleanValue();
		}
	}

	/**
	* Sets the value of BB.
	* @see #isBB
	**/

	public void setBB(boolean bB) {
		m_BB = bB;
	}

	/**
	* Sets the value of BB.
	*		<p> Whether Column has bottom border
	**/

	public void setBB(Boolean bB) {
		m_BB = bB;
	}

	public void getPropertyNames(Set<Name> names) {
		names.addAll(Arrays.asList(m_PropertyNames));
		super.getPropertyNames(names);
	}

	/**
	 * Own properties take the indices from the offset up to the offset plus 7. With an offset of
	 * 12 they are 12 to 18, and the count is 19.
	 */
	public int getPropertyCount() {
		return m_IndexOffset + m_PropertyNameStrings.length;
	}

	public static int getStaticPropertyCount() {
		return m_IndexOffset + m_PropertyNameStrings.length;
	}

	/**
	 * A name in this class's table maps to the offset plus its position. Any other name goes to
	 * the superclass, which owns all lower indices.
	 */
	public int getPropertyIndex(String name) {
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
	 * Indices below the offset belong to the superclass. The case numbers must follow the order of
	 * m_PropertyNameStrings.
	 */
	public void setPropertyValue(int index, Object value) {
		if (index < m_IndexOffset) {
			super.setPropertyValue(index, value); return;
		}

		try {
			index -= m_IndexOffset;

			switch (index) {
			case 0:
				m_BackgroundStyle = (String)value;				break;
			case 1:
				m_BorderColor = (String)value;				break;
			case 2:
				m_BorderWidth = (Integer)value;				break;
			case 3:
				m_LB = (Boolean)value;				break;
			case 4:
				m_TB = (Boolean)value;				break;
			case 5:
				m_RB = (Boolean)value;				break;
			case 6:
				m_BB = (Boolean)value;				break;
			default:
				throw new IllegalArgumentException("No such property index: " + index + " in " + getClass());
			}
		} catch (Exception ex) {
			// Any failure, such as a ClassCastException from a value of the wrong type or an
			// unknown index, is rethrown as IllegalArgumentException. The message reports the
			// index after the offset was subtracted.
			throw new IllegalArgumentException("Error setting " + index + " with " + value + "(" + (value == null ? null : value.getClass()) + ") : " + ex);
		}
	}

	public Object getPropertyValue(Name name) {
		int subIndex = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);

		if (subIndex < 0) {
			return super.getPropertyValue(name);
		} else {
			return getPropertyValue(m_IndexOffset + subIndex);
		}
	}

	public boolean isLocalPropertyValue(int index) {
		return getLocalPropertyValue(index) != null;
	}
	protected Object getLocalPropertyValue(int index) {
		if (index < m_IndexOffset) {
			return super.getLocalPropertyValue(index);
		}

		switch (index - m_IndexOffset) {
		case 0:
			return m_BackgroundStyle;
		case 1:
			return m_BorderColor;
		case 2:
			return m_BorderWidth;
		case 3:
			return m_LB;
		case 4:
			return m_TB;
		case 5:
			return m_RB;
		case 6:
			return m_BB;
		default:
			throw new IllegalArgumentException("No such property index " + index + " in " + getClass());
		}
	}
	/**
	 * The column properties resolve like the holder's: own style, the parent for inherited
	 * names, the provider's style for this tag, then DefaultStyle.
	 */
	protected Object getDefaultPropertyValue(int index) {
		if (index < m_IndexOffset) {
			return super.getDefaultPropertyValue(index);
		}
		Object value = null;
		Name name = m_PropertyNames[index - m_IndexOffset];
		if (m_Style != null)
			value = m_Style.getValue(name);
		if (value == null && StyleManager.isInherited(name)) {
			IStyledElement parent = getParentStyledElement();
			if (parent != null)
				value = parent.getPropertyValue(name);
		}
		if (value == null) {
			IResourceProvider provider = getResourceProvider();
			IStyle style;
			if (provider != null && (style = provider.getStyle(getDefaultStyle())) != null)
				value = style.getValue(name);
		}
		if (value == null)
			value = DefaultStyle.current().getValue(name);
		return value;
	}
	/**
	 * The position of each name is its property index relative to the offset. It must stay aligned
	 * with m_PropertyTypeStrings, both switches and the index arithmetic in the getters.
	 */
	private static String[] m_PropertyNameStrings = {
		"ColumnElement.BackgroundStyle".intern(),
		"ColumnElement.BorderColor".intern(),
		"ColumnElement.BorderWidth".intern(),
		"ColumnElement.LB".intern(),
		"ColumnElement.TB".intern(),
		"ColumnElement.RB".intern(),
		"ColumnElement.BB".intern(),
	};

	private static String[] m_PropertyTypeStrings = {
		"String",
		"String",
		"Integer",
		"Boolean",
		"Boolean",
		"Boolean",
		"Boolean",
	};

	/**
	 * This is set once at class initialisation from RawElementHolder's count, so this class's
	 * indices follow directly after the parent's.
	 */
	private static int m_IndexOffset;

	private static Name[] m_PropertyNames;

	private static PropertyType[] m_PropertyTypes;

	static {
		// A failure here is logged and not rethrown, so the name and type arrays may be left null
		// or partly filled.
		try {
			m_IndexOffset = RawElementHolder.getStaticPropertyCount();

			int size = m_PropertyNameStrings.length;
			m_PropertyNames = new Name[size];
			m_PropertyTypes = new PropertyType[size];

			for (int i = 0; i < size; i++) {
				m_PropertyNames[i] = BeanUtil.getName(m_PropertyNameStrings[i]);
				m_PropertyTypes[i] = BeanUtil.getType(m_PropertyTypeStrings[i]);
			}
		} catch (Throwable t) {
			logError("Error in property initialization", t);
		}
	}

	public static int getIndexOffset() {
		return m_IndexOffset;
	}

	/**
	 * Builds a new instance and copies the fields into it. The field values are shared with the
	 * original, not duplicated.
	 */
	public ColumnElement deepCopy() {
		ColumnElement copy = new ColumnElement();
		copyInto(copy);
		return copy;
	}

	/**
	 * The superclass fields are copied first, then the column properties.
	 */
	protected void copyInto(ColumnElement copy) {
		super.copyInto(copy);

		copy.m_BackgroundStyle = m_BackgroundStyle;

		copy.m_BorderColor = m_BorderColor;

		copy.m_BorderWidth = m_BorderWidth;

		copy.m_LB = m_LB;

		copy.m_TB = m_TB;

		copy.m_RB = m_RB;

		copy.m_BB = m_BB;

	}
}
