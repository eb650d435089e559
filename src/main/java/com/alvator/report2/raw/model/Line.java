/*
 * Models a line drawn in a report: thirteen optional properties (colour, two endpoints, width,
 * style and a style, width and colour for each arrow end), where a null field means "unset" and
 * the getter resolves a default through a chain of styles. Properties are addressed by an absolute
 * index: indices below m_IndexOffset belong to RawElement, and the rest map by position onto the
 * name table, the type table and the switch cases in setPropertyValue and getLocalPropertyValue.
 * copyAttrs writes the state to an XML element, and loaded upgrades version 0 data once loading
 * finishes.
 */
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
A Line. 
*/

public class Line extends RawElement implements IBean, PropertyImplementor
{
	/**
	 * Starts at VERSION; setVersion(0) before loaded() makes loaded() run its one-time conversion.
	 * Using VERSION before its declaration compiles because it is a constant.
	 */
	private int m_Version = VERSION;
	static public final int VERSION = 1;
	/**
	 * Always written as the "divisor" attribute. The endpoint values produced by loaded() are 0 or
	 * 100, the same as this default.
	 */
	protected int m_Divisor = 100;

	/**
	 * A null in any of these fields means the property is not set locally, so its getter falls
	 * back to getDefaultPropertyValue.
	 */
	protected String m_LineColor;
	protected Integer m_X1;
	protected Integer m_Y1;
	protected Integer m_X2;
	protected Integer m_Y2;
	protected Integer m_LineWidth;
	protected String m_LineStyle;
	protected String m_ArrowStyle1;
	protected Integer m_ArrowWidth1;
	protected String m_ArrowColor1;
	protected String m_ArrowStyle2;
	protected Integer m_ArrowWidth2;
	protected String m_ArrowColor2;

	/**
	 * Position i in this table is property index m_IndexOffset + i. It must stay in the same order
	 * as m_PropertyTypeStrings and the switch cases below, or names, types and fields drift apart.
	 */
	static private String m_PropertyNameStrings[] =
	{"Line.LineColor".intern(),
	 "Line.X1".intern(),
	 "Line.Y1".intern(), 
	 "Line.X2".intern(), 
	 "Line.Y2".intern(), 
	 "Line.LineWidth".intern(), 
	 "Line.LineStyle".intern(), 
	 "Line.ArrowStyle1".intern(),
	 "Line.ArrowWidth1".intern(),
	 "Line.ArrowColor1".intern(),
	 "Line.ArrowStyle2".intern(), 
	 "Line.ArrowWidth2".intern(), 
	 "Line.ArrowColor2".intern()
	};

	/**
	 * Type names run parallel to the name table. For example, entry 5 gives LineWidth the type
	 * "Twip".
	 */
	static private String m_PropertyTypeStrings[] = 
	{"Colour",
	 "Integer",
	 "Integer",
	 "Integer",
	 "Integer",
	 "Twip",
	 "Choice.LineStyle",
	 "Choice.ArrowEndStyle",
	 "Twip",
	 "Colour",
	 "Choice.ArrowEndStyle",
	 "Twip",
	 "Colour"
	};

	/**
	 * Set to RawElement's static property count, so Line's indices start right after those of its
	 * parent.
	 */
	static private int m_IndexOffset;
	static private Name[]         m_PropertyNames;
	static private PropertyType[] m_PropertyTypes;

	static {
		// Any failure is logged rather than thrown, so the class still loads, but the name and
		// type arrays may then hold nulls or be missing.
		try {
			m_IndexOffset = RawElement.getStaticPropertyCount();
			int nProperties = m_PropertyNameStrings.length;
			m_PropertyNames = new Name[nProperties];
			m_PropertyTypes = new PropertyType[nProperties];
			for (int i = 0; i < nProperties; i++) {
				m_PropertyNames[i] = BeanUtil.getName(m_PropertyNameStrings[i]);
				m_PropertyTypes[i] = BeanUtil.getType(m_PropertyTypeStrings[i]);
			}
        } catch (Throwable e) {
            logError("Error in property initialization", e);
        }
	}

	/**
	 * Hides the parent's Growable and Shrinkable properties for lines, matching the two names that
	 * getPropertyNames removes.
	 */
	public static boolean isHidden(String methodName) {
		if (BeanUtil.methodMatches(methodName, "RawElement.Growable"))   return true;
		if (BeanUtil.methodMatches(methodName, "RawElement.Shrinkable")) return true;
		return false;
	}

	public String getTagName() { return "line"; }
	
	/**
	 * Converts absolute endpoints into a bounding box plus corner flags. Example: X1=300, Y1=50,
	 * X2=100, Y2=200 gives left 100, top 50, width 200, height 150, then X1=100, Y1=0, X2=0,
	 * Y2=100. The box is computed before any endpoint is overwritten, and the version is bumped so
	 * the conversion runs only once.
	 */
	public void loaded() {
        super.loaded();
        if (m_Version == 0) {
	        int l = Math.min(getX1(), getX2());
	        int t = Math.min(getY1(), getY2());
	        int w = Math.abs(getX1() - getX2());
	        int h = Math.abs(getY1() - getY2());
	        setLeft(l);
	        setTop(t);
	        setWidth(w);
	        setHeight(h);
	        setX1(getX1()==l ? 0 : 100);
	        setY1(getY1()==t ? 0 : 100);
	        setX2(getX2()==l ? 0 : 100);
	        setY2(getY2()==t ? 0 : 100);
	        m_Version = VERSION;
        }
	}
    public void dispose() {
    }

	
	/**
	 * The divisor and version are always written. The other attributes are written only when set
	 * locally, so unset values stay unset after a reload and keep resolving through styles. The
	 * parent's attributes are added last.
	 */
	public void copyAttrs(Element element) {
		element.setAttribute("divisor", Integer.toString(m_Divisor));
		if (m_LineColor     != null) element.setAttribute("line-color",     m_LineColor);
		if (m_X1            != null) element.setAttribute("x1",             m_X1.toString());
		if (m_Y1            != null) element.setAttribute("y1",             m_Y1.toString());
		if (m_X2            != null) element.setAttribute("x2",             m_X2.toString());
		if (m_Y2            != null) element.setAttribute("y2",             m_Y2.toString());
		if (m_LineWidth     != null) element.setAttribute("line-width",     m_LineWidth.toString());
		if (m_LineStyle     != null) element.setAttribute("line-style",     m_LineStyle);
		if (m_ArrowStyle1   != null) element.setAttribute("arrow-style-1",  m_ArrowStyle1);
		if (m_ArrowWidth1   != null) element.setAttribute("arrow-width-1",  m_ArrowWidth1.toString());
		if (m_ArrowColor1   != null) element.setAttribute("arrow-color-1",  m_ArrowColor1);
		if (m_ArrowStyle2   != null) element.setAttribute("arrow-style-2",  m_ArrowStyle2);
		if (m_ArrowWidth2   != null) element.setAttribute("arrow-width-2",  m_ArrowWidth2.toString());
		if (m_ArrowColor2   != null) element.setAttribute("arrow-color-2",  m_ArrowColor2);
	    element.setAttribute("version", String.valueOf(m_Version));
		super.copyAttrs(element);
	}

	/**
	 * After the parent's copy, the divisor and version are copied explicitly here.
	 */
	public Object shallowCopy() throws InstantiationException, IllegalAccessException {
		Line copy = (Line)super.shallowCopy();
		copy.m_Divisor = m_Divisor;
        copy.m_Version = m_Version;
		return copy;
	}
	
	public void setVersion(int i) { m_Version = i; }
	public int getDivisor() { return m_Divisor; }
	public void setDivisor(int i) { m_Divisor = i; }

	/**
	 * Resolves every property that is not set locally, including RawElement's, and stores the
	 * result, so later reads no longer consult styles. Local values are left as they are.
	 */
	public void cacheProperties() {
		for (int i = 0, n = getPropertyCount(); i < n; i++) {
			if (getLocalPropertyValue(i) == null) {
				setPropertyValue(i, getDefaultPropertyValue(i));
			}
		}
	}
	/**
	 * The index m_IndexOffset+0+1-1 is position 0 in the tables (LineColor). Each getter below
	 * uses its ordinal minus one in the same way.
	 */
	public String getLineColor()     { return m_LineColor     != null ? m_LineColor     : (String)  getDefaultPropertyValue(m_IndexOffset+0+   1 -1); }
	public void   setLineColor(String value) { m_LineColor = value; }
	/**
	 * The int getters unbox whatever value the field or the default chain returns.
	 */
	public int    getX1()     { Integer value = m_X1     != null ? m_X1     : (Integer) getDefaultPropertyValue(m_IndexOffset+0+   2 -1); return value; }
	/**
	 * Negative values are clamped, so setX1(-5) stores 0. The Integer overload below also accepts
	 * null, which clears the local value.
	 */
	public void   setX1(int value) { if (value < 0) value = 0; m_X1 = value; }
	public void   setX1(Integer value) { if (value != null && value < 0) value = 0; m_X1 = value; }
	public int    getY1()     { Integer value = m_Y1     != null ? m_Y1     : (Integer) getDefaultPropertyValue(m_IndexOffset+0+   3 -1); return value; }
	public void   setY1(int value) { if (value < 0) value = 0; m_Y1 = value; }
	public void   setY1(Integer value) { if (value != null && value < 0) value = 0; m_Y1 = value; }
	public int    getX2()     { Integer value = m_X2     != null ? m_X2     : (Integer) getDefaultPropertyValue(m_IndexOffset+0+   4 -1); return value; }
	public void   setX2(int value) { if (value < 0) value = 0; m_X2 = value; }
	public void   setX2(Integer value) { if (value != null && value < 0) value = 0; m_X2 = value; }
	public int    getY2()     { Integer value = m_Y2     != null ? m_Y2     : (Integer) getDefaultPropertyValue(m_IndexOffset+0+   5 -1); return value; }
	public void   setY2(int value) { if (value < 0) value = 0; m_Y2 = value; }
	public void   setY2(Integer value) { if (value != null && value < 0) value = 0; m_Y2 = value; }
	public int    getLineWidth()     { Integer value = m_LineWidth     != null ? m_LineWidth     : (Integer) getDefaultPropertyValue(m_IndexOffset+0+   6 -1); return value; }
	public void   setLineWidth(int value) { if (value < 0) value = 0; m_LineWidth = value; }
	public void   setLineWidth(Integer value) { if (value != null && value < 0) value = 0; m_LineWidth = value; }
	public String getLineStyle()     { return m_LineStyle     != null ? m_LineStyle     : (String)  getDefaultPropertyValue(m_IndexOffset+0+   7 -1); }
	public void   setLineStyle(String value) { m_LineStyle = value; }
	public String getArrowStyle1()   { return m_ArrowStyle1   != null ? m_ArrowStyle1   : (String)  getDefaultPropertyValue(m_IndexOffset+0+   8 -1); }
	public void   setArrowStyle1(String value) { m_ArrowStyle1 = value; }
	public int    getArrowWidth1()   { Integer value = m_ArrowWidth1   != null ? m_ArrowWidth1   : (Integer) getDefaultPropertyValue(m_IndexOffset+0+   9 -1); return value; }
	public void   setArrowWidth1(int value) { if (value < 0) value = 0; m_ArrowWidth1 = value; }
	public void   setArrowWidth1(Integer value) { if (value != null && value < 0) value = 0; m_ArrowWidth1 = value; }
	public String getArrowColor1()   { return m_ArrowColor1   != null ? m_ArrowColor1   : (String)  getDefaultPropertyValue(m_IndexOffset+0+  10 -1); }
	public void   setArrowColor1(String value) { m_ArrowColor1 = value; }
	public String getArrowStyle2()   { return m_ArrowStyle2   != null ? m_ArrowStyle2   : (String)  getDefaultPropertyValue(m_IndexOffset+0+  11 -1); }
	public void   setArrowStyle2(String value) { m_ArrowStyle2 = value; }
	public int    getArrowWidth2()   { Integer value = m_ArrowWidth2   != null ? m_ArrowWidth2   : (Integer) getDefaultPropertyValue(m_IndexOffset+0+  12 -1); return value; }
	public void   setArrowWidth2(int value) { if (value < 0) value = 0; m_ArrowWidth2 = value; }
	public void   setArrowWidth2(Integer value) { if (value != null && value < 0) value = 0; m_ArrowWidth2 = value; }
	public String getArrowColor2()   { return m_ArrowColor2   != null ? m_ArrowColor2   : (String)  getDefaultPropertyValue(m_IndexOffset+0+  13 -1); }
	public void   setArrowColor2(String value) { m_ArrowColor2 = value; }

	/**
	 * Line's names are added before the parent's, and the hidden names are removed afterwards; the
	 * removal must follow the parent call, which adds them.
	 */
	public void getPropertyNames(Set<Name> set){
		set.addAll(Arrays.asList(m_PropertyNames));
		super.getPropertyNames(set);
		set.remove(Name.apply("RawElement.Growable", ""));
		set.remove(Name.apply("RawElement.Shrinkable", ""));
	}
	public int getPropertyCount() { return m_IndexOffset + m_PropertyNameStrings.length; }
	static public int getStaticPropertyCount() { return m_IndexOffset + m_PropertyNameStrings.length; }
	/**
	 * Returns the table position plus the offset; for example "Line.Y1" at position 2 becomes
	 * m_IndexOffset+2. Unknown names go to the parent.
	 */
	public int getPropertyIndex(String propertyName) {
		int index = BeanUtil.indexOf(propertyName, m_PropertyNameStrings);
		if (index < 0) return super.getPropertyIndex(propertyName);
		return index + m_IndexOffset;
	}
	/**
	 * Wraps this element and the absolute index in a Property.
	 */
	public Property getProperty(Name propertyName) {
		int index = BeanUtil.indexOf(propertyName.getName(), m_PropertyNameStrings);
		if (index < 0) return super.getProperty(propertyName);
		index += m_IndexOffset;
		return new Property(this, index);
	}
	/**
	 * Indices below the offset belong to RawElement; the rest are looked up in Line's name table.
	 */
	public Name  getPropertyName(int index) {
		if (index < m_IndexOffset) {
			return super.getPropertyName(index);
		}
		return m_PropertyNames[index-m_IndexOffset];
	}
	public PropertyType getPropertyType(int index) {
		if (index < m_IndexOffset) {
			return super.getPropertyType(index);
		}
		return m_PropertyTypes[index-m_IndexOffset];
	}
	/**
	 * Integer properties go through the clamping setters, while strings are stored directly. Any
	 * failure, such as a ClassCastException from a wrong value type or the default case, is
	 * rethrown as IllegalArgumentException quoting the index relative to the offset.
	 */
	public void setPropertyValue(int index, Object value) {
		if (index < m_IndexOffset) {
			super.setPropertyValue(index, value);
		} else {
			try {
				index -= m_IndexOffset;
				switch(index) {
				case 0: m_LineColor = (String) value; break;
				case 1: setX1 ((Integer) value); break;
				case 2: setY1 ((Integer) value); break;
				case 3: setX2 ((Integer) value); break;
				case 4: setY2 ((Integer) value); break;
				case 5: setLineWidth ((Integer) value); break;
				case 6: m_LineStyle = (String) value; break;
				case 7: m_ArrowStyle1 = (String) value; break;
				case 8: setArrowWidth1 ((Integer) value); break;
				case 9: m_ArrowColor1 = (String) value; break;
				case 10: m_ArrowStyle2 = (String) value; break;
				case 11: setArrowWidth2 ((Integer) value); break;
				case 12: m_ArrowColor2 = (String) value; break;
				default: throw new IllegalArgumentException("No such property index: " + index + " in " + getClass());
				}
			} catch (Exception e) {
				throw new IllegalArgumentException("Error setting " + index + " with " + value + "(" + (value == null ? null : value.getClass()) + ") : " + e);
			}
		}
	}
	/**
	 * Converts a Line property name to its absolute index and reads it by index. Other names go to
	 * the parent.
	 */
	public Object getPropertyValue(Name propertyName) {
		int index = BeanUtil.indexOf(propertyName.getName(), m_PropertyNameStrings);
		if (index < 0) return super.getPropertyValue(propertyName);
		return getPropertyValue(index + m_IndexOffset);
	}
	/**
	 * True only for values stored on this element, not those resolved from a style.
	 */
	public boolean isLocalPropertyValue(int index) { return getLocalPropertyValue(index) != null; }
	/**
	 * Returns the raw field, null when unset, with no fallback to defaults.
	 */
	protected Object getLocalPropertyValue(int index) {
		if (index < m_IndexOffset) {
			return super.getLocalPropertyValue(index);
		}
		switch(index-m_IndexOffset) {
		case 0: return m_LineColor;
		case 1: return m_X1;
		case 2: return m_Y1;
		case 3: return m_X2;
		case 4: return m_Y2;
		case 5: return m_LineWidth;
		case 6: return m_LineStyle;
		case 7: return m_ArrowStyle1;
		case 8: return m_ArrowWidth1;
		case 9: return m_ArrowColor1;
		case 10: return m_ArrowStyle2;
		case 11: return m_ArrowWidth2;
		case 12: return m_ArrowColor2;
		default: throw new IllegalArgumentException("No such property index " + index + " in " + getClass());
		}
	}
	/**
	 * Resolves a default in this order: the element's own style, then the parent element if
	 * StyleManager marks the property as inherited, then the resource provider's style named by
	 * getDefaultStyle(), then DefaultStyle.current(). The first non-null value wins, and the
	 * result is null if no source has one.
	 */
	protected Object getDefaultPropertyValue(int index) {
		if (index < m_IndexOffset) {
			return super.getDefaultPropertyValue(index);
		} else {
			Object value = null;
			Name propertyName = m_PropertyNames[index-m_IndexOffset];
			if (m_Style != null) value = m_Style.getValue(propertyName);
			if (value == null && StyleManager.isInherited(propertyName)) {
				IStyledElement parent = getParentStyledElement();
				if (parent != null) value = parent.getPropertyValue(propertyName);
			}
			if (value == null) {
				IResourceProvider rp = getResourceProvider();
				if (rp != null) {
					IStyle style = rp.getStyle(getDefaultStyle());
					if (style != null) value = style.getValue(propertyName);
				}
			}
			if (value == null) value = DefaultStyle.current().getValue(propertyName);
			return value;
		}
	}
	/**
	 * The absolute index of the first Line property.
	 */
	static public int getIndexOffset() {
		return m_IndexOffset;
	}
	/**
	 * Builds a fresh Line and fills it through copyInto, so the copy has the same local values.
	 */
	public Line deepCopy() {
		Line copy = new Line();
		copyInto(copy);
		return copy;
	}
	/**
	 * Copies the divisor and every property field as stored, so fields that are null stay null and
	 * the copy resolves defaults the same way the source does.
	 */
	protected void copyInto(Line copy) {
		super.copyInto(copy);
		copy.m_Divisor = m_Divisor;

		copy.m_LineColor     = m_LineColor;
		copy.m_X1            = m_X1;
		copy.m_Y1            = m_Y1;
		copy.m_X2            = m_X2;
		copy.m_Y2            = m_Y2;
		copy.m_LineWidth     = m_LineWidth;
		copy.m_LineStyle     = m_LineStyle;
		copy.m_ArrowStyle1   = m_ArrowStyle1;
		copy.m_ArrowWidth1   = m_ArrowWidth1;
		copy.m_ArrowColor1   = m_ArrowColor1;
		copy.m_ArrowStyle2   = m_ArrowStyle2;
		copy.m_ArrowWidth2   = m_ArrowWidth2;
		copy.m_ArrowColor2   = m_ArrowColor2;
	}
}
