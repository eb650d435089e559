/*
 * Holds the shared layout properties of raw report elements (name, visibility, fill, position,
 * size, border, background, grow/shrink flags and padding) and exposes them both as typed getters
 * and setters and as an index-based property table. Each property lives in a nullable local field.
 * A getter returns the local value when one is set and otherwise resolves it through
 * getDefaultPropertyValue, which walks the element style, inherited parent values, the resource
 * provider's default style and finally DefaultStyle.current(). Indices of this class start at
 * m_IndexOffset, the superclass's static property count, so lower indices are delegated to
 * RawModelElement. The name array, the type array and the switch cases in setPropertyValue and
 * getLocalPropertyValue must stay in the same order.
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
 * Base class of the positioned, bordered and padded elements of a raw report
 * model.
 */
abstract public class RawElement extends RawModelElement implements IBean,
        PropertyImplementor {
    /**
     * Returns false for every property name, so no property of this class is reported as hidden.
     */
    public static boolean isHidden(String propertyName) {
        return false;
    }

    public RawElement() {
        super();
    }

    public String getTagName() {
        return "element";
    }

    public void loaded() {
        super.loaded();
    }

    /**
     * Empty here; this class has no resources of its own to release.
     */
    public void dispose() {
    }

    /**
     * Writes only locally set properties as XML attributes, so values that come from a style are
     * not serialized. Booleans become "Yes" or "No" and numbers their decimal text. Because
     * m_Left, m_Top, m_Width and m_Height start at 0 rather than null, those four are written (for
     * example left="0") unless they were cleared to null. Superclass attributes are added after
     * this class's own.
     */
    public void copyAttrs(Element element) {
        if (m_Name != null) {
            element.setAttribute("name", m_Name);
        }
        if (m_Visible != null) {
            element.setAttribute("visible", m_Visible.booleanValue() ? "Yes"
                    : "No");
        }
        if (m_Fill != null) {
            element.setAttribute("fill", m_Fill.booleanValue() ? "Yes" : "No");
        }
        if (m_Left != null) {
            element.setAttribute("left", m_Left.toString());
        }
        if (m_Top != null) {
            element.setAttribute("top", m_Top.toString());
        }
        if (m_Width != null) {
            element.setAttribute("width", m_Width.toString());
        }
        if (m_Height != null) {
            element.setAttribute("height", m_Height.toString());
        }
        if (m_BorderStyle != null) {
            element.setAttribute("border-style", m_BorderStyle);
        }
        if (m_BorderWidth != null) {
            element.setAttribute("border-width", m_BorderWidth.toString());
        }
        if (m_BorderColor != null) {
            element.setAttribute("border-color", m_BorderColor);
        }
        if (m_BorderLeft != null) {
            element.setAttribute("border-left", m_BorderLeft.booleanValue() ? "Yes"
                    : "No");
        }
        if (m_BorderRight != null) {
            element.setAttribute("border-right",
                    m_BorderRight.booleanValue() ? "Yes" : "No");
        }
        if (m_BorderTop != null) {
            element.setAttribute("border-top", m_BorderTop.booleanValue() ? "Yes"
                    : "No");
        }
        if (m_BorderBottom != null) {
            element.setAttribute("border-bottom",
                    m_BorderBottom.booleanValue() ? "Yes" : "No");
        }
        if (m_BorderRadius != null) {
            element.setAttribute("border-radius", m_BorderRadius.toString());
        }
        if (m_BackgroundColor != null) {
            element.setAttribute("background-color", m_BackgroundColor);
        }
        if (m_Growable != null) {
            element.setAttribute("can-grow", m_Growable.booleanValue() ? "Yes"
                    : "No");
        }
        if (m_Shrinkable != null) {
            element.setAttribute("can-shrink",
                    m_Shrinkable.booleanValue() ? "Yes" : "No");
        }
        if (m_PaddingLeft != null) {
            element.setAttribute("padding-left", m_PaddingLeft.toString());
        }
        if (m_PaddingRight != null) {
            element.setAttribute("padding-right", m_PaddingRight.toString());
        }
        if (m_PaddingTop != null) {
            element.setAttribute("padding-top", m_PaddingTop.toString());
        }
        if (m_PaddingBottom != null) {
            element.setAttribute("padding-bottom", m_PaddingBottom.toString());
        }
        super.copyAttrs(element);
    }

    /**
     * Returns the superclass copy.
     */
    public Object shallowCopy() throws InstantiationException,
            IllegalAccessException {
        // Delegates to the superclass; no field of this class is handled differently here.
        return super.shallowCopy();
    }

    /**
     * Hook called when the background color changes. It does nothing here, and subclasses can
     * override it to drop cached rendering.
     */
    protected void invalidateImageCache() {
    }

    /**
     * Locally set property values; null means the value comes from the style
     * chain.
     */
    protected String m_Name;
    protected Boolean m_Visible;
    protected Boolean m_Fill;
    /**
     * The four geometry fields start at 0, not null. They therefore count as locally set from
     * construction, and their getters skip the style chain until a setter or setPropertyValue
     * stores null.
     */
    protected Integer m_Left = 0;
    protected Integer m_Top = 0;
    protected Integer m_Width = 0;
    protected Integer m_Height = 0;
    protected String m_BorderStyle;
    protected Integer m_BorderWidth;
    protected String m_BorderColor;
    protected Boolean m_BorderLeft;
    protected Boolean m_BorderRight;
    protected Boolean m_BorderTop;
    protected Boolean m_BorderBottom;
    protected Integer m_BorderRadius;
    protected String m_BackgroundColor;
    protected Boolean m_Growable;
    protected Boolean m_Shrinkable;
    protected Integer m_PaddingLeft;
    protected Integer m_PaddingRight;
    protected Integer m_PaddingTop;
    protected Integer m_PaddingBottom;

    /**
     * Inner offset on the left: the padding plus the border width, where the border counts only
     * when the left edge is enabled and the style is not "None". Example: padding 40, border width
     * 20, left border on and style "Solid" give 60; with style "None" the result is 40. The other
     * three margin methods follow the same rule for their sides.
     */
    public int getLeftMargin() {
        int ret = getPaddingLeft();
        if (isBorderLeft() && !"None".equals(getBorderStyle())) {
            ret += getBorderWidth();
        }
        return ret;
    }

    public int getTopMargin() {
        int ret = getPaddingTop();
        if (isBorderTop() && !"None".equals(getBorderStyle())) {
            ret += getBorderWidth();
        }
        return ret;
    }

    public int getRightMargin() {
        int ret = getPaddingRight();
        if (isBorderRight() && !"None".equals(getBorderStyle())) {
            ret += getBorderWidth();
        }
        return ret;
    }

    public int getBottomMargin() {
        int ret = getPaddingBottom();
        if (isBorderBottom() && !"None".equals(getBorderStyle())) {
            ret += getBorderWidth();
        }
        return ret;
    }

    /**
     * Message keys of this class's 22 properties. Position i here is property index m_IndexOffset
     * + i, and the order must match m_PropertyTypeStrings, the switch cases and the "+ n - 1"
     * indices in the getters. Each string is interned when the array is built.
     */
    private static String[] m_PropertyNameStrings = new String[] {
            "RawElement.Name".intern(), "RawElement.Visible".intern(),
            "RawModelElement.Fill".intern(), "Common.Left".intern(),
            "Common.Top".intern(), "Common.Width".intern(),
            "Common.Height".intern(), "RawElement.BorderStyle".intern(),
            "RawElement.BorderWidth".intern(),
            "RawElement.BorderColor".intern(),
            "Rectangle.BorderLeft".intern(), "Rectangle.BorderRight".intern(),
            "Rectangle.BorderTop".intern(), "Rectangle.BorderBottom".intern(),
            "Rectangle.BorderRadius".intern(),
            "Common.BackgroundColor".intern(), "RawElement.Growable".intern(),
            "RawElement.Shrinkable".intern(),
            "RawElement.PaddingLeft".intern(),
            "RawElement.PaddingRight".intern(),
            "RawElement.PaddingTop".intern(),
            "RawElement.PaddingBottom".intern() };

    /**
     * Type names parallel to m_PropertyNameStrings, one per property in the same order. The static
     * block turns each into a PropertyType through BeanUtil.getType.
     */
    private static String[] m_PropertyTypeStrings = new String[] {
            "String",
            "Boolean",
            "Boolean",
            "Twip",
            "Twip",
            "Twip",
            "Twip",
            "Choice.BorderStyle",
            "Twip", // Border Width
            "Colour", // Border Color
            "Boolean", "Boolean", "Boolean", "Boolean", "Twip", // Border
                                                                // Radius
            "Colour", "Boolean", "Boolean", "Twip", "Twip", "Twip", "Twip" };

    /**
     * Number of properties defined by RawModelElement, taken from its static count; this class's
     * global indices begin here.
     */
    private static int m_IndexOffset;
    private static Name[] m_PropertyNames;
    private static PropertyType[] m_PropertyTypes;

    static {
        // Builds the Name and PropertyType tables once per class load by looking up each key and
        // type string in parallel. Any failure is logged through logError instead of being thrown,
        // so the class still loads even if a lookup fails part way.
        try {
            m_IndexOffset = RawModelElement.getStaticPropertyCount();
            int l = m_PropertyNameStrings.length;
            m_PropertyNames = new Name[l];
            m_PropertyTypes = new PropertyType[l];
            for (int i = 0; i < l; i++) {
                m_PropertyNames[i] = BeanUtil.getName(m_PropertyNameStrings[i]);
                m_PropertyTypes[i] = BeanUtil.getType(m_PropertyTypeStrings[i]);
            }
        } catch (Throwable err) {
            logError("Error in property initialization", err);
        }
    }

    /**
     * Exposes the first global index of this class's properties, for callers that number
     * properties after them.
     */
    public static int getIndexOffset() {
        return m_IndexOffset;
    }

    /**
     * Creates a deep copy of this element.
     */
    abstract public RawElement deepCopy();

    /**
     * Copy this element into the specified element.
     */
    protected void copyInto(RawElement ret) {
        // Copies superclass state first, then each local field as it is. Nulls stay null, so the
        // copy keeps resolving those properties through its own style chain. Strings and boxed
        // wrappers are immutable, so sharing the references is enough.
        super.copyInto(ret);
        ret.m_Name = m_Name;
        ret.m_Visible = m_Visible;
        ret.m_Fill = m_Fill;
        ret.m_Left = m_Left;
        ret.m_Top = m_Top;
        ret.m_Width = m_Width;
        ret.m_Height = m_Height;
        ret.m_BorderStyle = m_BorderStyle;
        ret.m_BorderWidth = m_BorderWidth;
        ret.m_BorderColor = m_BorderColor;
        ret.m_BorderLeft = m_BorderLeft;
        ret.m_BorderRight = m_BorderRight;
        ret.m_BorderTop = m_BorderTop;
        ret.m_BorderBottom = m_BorderBottom;
        ret.m_BorderRadius = m_BorderRadius;
        ret.m_BackgroundColor = m_BackgroundColor;
        ret.m_Growable = m_Growable;
        ret.m_Shrinkable = m_Shrinkable;
        ret.m_PaddingLeft = m_PaddingLeft;
        ret.m_PaddingRight = m_PaddingRight;
        ret.m_PaddingTop = m_PaddingTop;
        ret.m_PaddingBottom = m_PaddingBottom;
    }

    /**
     * Freezes resolved values: for every index whose local value is null, including the
     * superclass's, the value from the style chain is stored locally through setPropertyValue.
     * Because storing goes through the setter, trimming and clamping apply, and a resolved Fill of
     * true also runs doFill. After this call, later style changes no longer affect those
     * properties.
     */
    public void cacheProperties() {
        int n = getPropertyCount();
        for (int i = 0; i < n; i++) {
            if (getLocalPropertyValue(i) == null)
                setPropertyValue(i, getDefaultPropertyValue(i));
        }
    }

    /**
     * <CODE>Name</CODE> property get method.
     */
    public String getName() {
        if (m_Name != null)
            return m_Name;
        // m_IndexOffset + 1 - 1 is the global index of the first property of this class. Each
        // getter uses n - 1 for the n-th entry of the name table, so with an offset of 5, Name is
        // index 5 and PaddingBottom is 26.
        return (String) getDefaultPropertyValue(m_IndexOffset + 1 - 1);
    }

    /**
     * Sets the <CODE>Name</CODE> property.
     */
    public void setName(String value) {
        // Leading and trailing whitespace is trimmed, so " Title " is stored as "Title"; null
        // clears the local value.
        m_Name = value;
        if (m_Name != null) {
            m_Name = m_Name.trim();
        }
    }

    /**
     * <CODE>Visible</CODE> property get method.
     */
    public boolean isVisible() {
        // The local value wins; null falls back to the style chain, and the result is unboxed.
        Boolean value = m_Visible;
        if (value == null)
            value = (Boolean) getDefaultPropertyValue(m_IndexOffset + 2 - 1);
        return value.booleanValue();
    }

    /**
     * Sets the <CODE>Visible</CODE> property.
     */
    public void setVisible(boolean value) {
        m_Visible = (value ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Accepts null to fall back to the default value.
     */
    public void setVisible(Boolean value) {
        m_Visible = value;
    }

    /**
     * <CODE>Fill</CODE> property get method.
     */
    public boolean isFill() {
        Boolean value = m_Fill;
        if (value == null)
            value = (Boolean) getDefaultPropertyValue(m_IndexOffset + 3 - 1);
        return value.booleanValue();
    }

    /**
     * Sets the <CODE>Fill</CODE> property; <CODE>true</CODE> also calls
     * doFill().
     */
    public void setFill(boolean value) {
        // Only a true value triggers doFill; setting false just records it.
        m_Fill = (value ? Boolean.TRUE : Boolean.FALSE);
        if (Boolean.TRUE.equals(m_Fill)) {
            doFill();
        }
    }

    /**
     * Accepts null to fall back to the default value.
     */
    public void setFill(Boolean value) {
        // null and false are stored without calling doFill. null also makes Fill resolve from the
        // style chain again.
        m_Fill = value;
        if (Boolean.TRUE.equals(m_Fill)) {
            doFill();
        }
    }

    /**
     * <CODE>Left</CODE> property get method.
     */
    public int getLeft() {
        Integer value = m_Left;
        if (value == null)
            value = (Integer) getDefaultPropertyValue(m_IndexOffset + 4 - 1);
        return value.intValue();
    }

    /**
     * Sets the <CODE>Left</CODE> property.
     */
    public void setLeft(int value) {
        // Negative values are clamped to 0, so setLeft(-15) stores 0. The same clamping applies to
        // every integer setter of this class.
        if (value < 0)
            value = 0;
        m_Left = value;
    }

    /**
     * Accepts null to fall back to the default value.
     */
    public void setLeft(Integer value) {
        // null is kept as null so the property falls back to the style chain; only non-null
        // negatives become 0.
        if (value != null && value.intValue() < 0)
            value = 0;
        m_Left = value;
    }

    /**
     * <CODE>Top</CODE> property get method.
     */
    public int getTop() {
        Integer value = m_Top;
        if (value == null)
            value = (Integer) getDefaultPropertyValue(m_IndexOffset + 5 - 1);
        return value.intValue();
    }

    /**
     * Sets the <CODE>Top</CODE> property.
     */
    public void setTop(int value) {
        if (value < 0)
            value = 0;
        m_Top = value;
    }

    /**
     * Accepts null to fall back to the default value.
     */
    public void setTop(Integer value) {
        if (value != null && value.intValue() < 0)
            value = 0;
        m_Top = value;
    }

    /**
     * <CODE>Width</CODE> property get method.
     */
    public int getWidth() {
        Integer value = m_Width;
        if (value == null)
            value = (Integer) getDefaultPropertyValue(m_IndexOffset + 6 - 1);
        return value.intValue();
    }

    /**
     * Sets the <CODE>Width</CODE> property.
     */
    public void setWidth(int value) {
        if (value < 0)
            value = 0;
        m_Width = value;
    }

    /**
     * Accepts null to fall back to the default value.
     */
    public void setWidth(Integer value) {
        if (value != null && value.intValue() < 0)
            value = 0;
        m_Width = value;
    }

    /**
     * <CODE>Height</CODE> property get method.
     */
    public int getHeight() {
        Integer value = m_Height;
        if (value == null)
            value = (Integer) getDefaultPropertyValue(m_IndexOffset + 7 - 1);
        return value.intValue();
    }

    /**
     * Sets the <CODE>Height</CODE> property.
     */
    public void setHeight(int value) {
        if (value < 0)
            value = 0;
        m_Height = value;
    }

    /**
     * Accepts null to fall back to the default value.
     */
    public void setHeight(Integer value) {
        if (value != null && value.intValue() < 0)
            value = 0;
        m_Height = value;
    }

    /**
     * <CODE>BorderStyle</CODE> property get method Defines the Border Style of
     * this control
     */
    public String getBorderStyle() {
        // Unlike the numeric properties, the string is stored without validation or trimming. The
        // margin methods compare the resolved value against "None".
        if (m_BorderStyle != null)
            return m_BorderStyle;
        return (String) getDefaultPropertyValue(m_IndexOffset + 8 - 1);
    }

    /**
     * Sets the <CODE>BorderStyle</CODE> property. Defines the Border Style of
     * this control
     */
    public void setBorderStyle(String value) {
        m_BorderStyle = value;
    }

    /**
     * <CODE>BorderWidth</CODE> property get method Defines the border width of
     * this control
     */
    public int getBorderWidth() {
        // The resolved width is added to a margin only for enabled sides whose style is not
        // "None".
        Integer value = m_BorderWidth;
        if (value == null)
            value = (Integer) getDefaultPropertyValue(m_IndexOffset + 9 - 1);
        return value.intValue();
    }

    /**
     * Sets the <CODE>BorderWidth</CODE> property. Defines the border width of
     * this control
     */
    public void setBorderWidth(int value) {
        if (value < 0)
            value = 0;
        m_BorderWidth = value;
    }

    /**
     * Accepts null to fall back to the default value.
     */
    public void setBorderWidth(Integer value) {
        if (value != null && value.intValue() < 0)
            value = 0;
        m_BorderWidth = value;
    }

    /**
     * <CODE>BorderColor</CODE> property get method Defines the border color of
     * this control
     */
    public String getBorderColor() {
        if (m_BorderColor != null)
            return m_BorderColor;
        return (String) getDefaultPropertyValue(m_IndexOffset + 10 - 1);
    }

    /**
     * Sets the <CODE>BorderColor</CODE> property. Defines the border color of
     * this control
     */
    public void setBorderColor(String value) {
        m_BorderColor = value;
    }

    /**
     * <CODE>BorderLeft</CODE> property get method.
     */
    public boolean isBorderLeft() {
        // getLeftMargin uses this to decide whether the border width counts toward the left inner
        // offset.
        Boolean value = m_BorderLeft;
        if (value == null)
            value = (Boolean) getDefaultPropertyValue(m_IndexOffset + 11 - 1);
        return value.booleanValue();
    }

    /**
     * Sets the <CODE>BorderLeft</CODE> property.
     */
    public void setBorderLeft(boolean value) {
        m_BorderLeft = (value ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Accepts null to fall back to the default value.
     */
    public void setBorderLeft(Boolean value) {
        m_BorderLeft = value;
    }

    /**
     * <CODE>BorderRight</CODE> property get method.
     */
    public boolean isBorderRight() {
        Boolean value = m_BorderRight;
        if (value == null)
            value = (Boolean) getDefaultPropertyValue(m_IndexOffset + 12 - 1);
        return value.booleanValue();
    }

    /**
     * Sets the <CODE>BorderRight</CODE> property.
     */
    public void setBorderRight(boolean value) {
        m_BorderRight = (value ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Accepts null to fall back to the default value.
     */
    public void setBorderRight(Boolean value) {
        m_BorderRight = value;
    }

    /**
     * <CODE>BorderTop</CODE> property get method.
     */
    public boolean isBorderTop() {
        Boolean value = m_BorderTop;
        if (value == null)
            value = (Boolean) getDefaultPropertyValue(m_IndexOffset + 13 - 1);
        return value.booleanValue();
    }

    /**
     * Sets the <CODE>BorderTop</CODE> property.
     */
    public void setBorderTop(boolean value) {
        m_BorderTop = (value ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Accepts null to fall back to the default value.
     */
    public void setBorderTop(Boolean value) {
        m_BorderTop = value;
    }

    /**
     * <CODE>BorderBottom</CODE> property get method.
     */
    public boolean isBorderBottom() {
        Boolean value = m_BorderBottom;
        if (value == null)
            value = (Boolean) getDefaultPropertyValue(m_IndexOffset + 14 - 1);
        return value.booleanValue();
    }

    /**
     * Sets the <CODE>BorderBottom</CODE> property.
     */
    public void setBorderBottom(boolean value) {
        m_BorderBottom = (value ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Accepts null to fall back to the default value.
     */
    public void setBorderBottom(Boolean value) {
        m_BorderBottom = value;
    }

    /**
     * <CODE>BorderRadius</CODE> property get method Defines the border radius
     * of this control
     */
    public int getBorderRadius() {
        Integer value = m_BorderRadius;
        if (value == null)
            value = (Integer) getDefaultPropertyValue(m_IndexOffset + 15 - 1);
        return value.intValue();
    }

    /**
     * Sets the <CODE>BorderRadius</CODE> property. Defines the border radius
     * of this control
     */
    public void setBorderRadius(int value) {
        if (value < 0)
            value = 0;
        m_BorderRadius = value;
    }

    /**
     * Accepts null to fall back to the default value.
     */
    public void setBorderRadius(Integer value) {
        if (value != null && value.intValue() < 0)
            value = 0;
        m_BorderRadius = value;
    }

    /**
     * <CODE>BackgroundColor</CODE> property get method Defines the background
     * color of this control
     */
    public String getBackgroundColor() {
        if (m_BackgroundColor != null)
            return m_BackgroundColor;
        return (String) getDefaultPropertyValue(m_IndexOffset + 16 - 1);
    }

    /**
     * Sets the <CODE>BackgroundColor</CODE> property. Defines the background
     * color of this control
     */
    public void setBackgroundColor(String value) {
        m_BackgroundColor = value;
        // This setter and the index-based path for BackgroundColor both call the cache hook, so a
        // color change reaches any subclass that overrides it.
        invalidateImageCache();
    }

    /**
     * <CODE>Growable</CODE> property get method.
     */
    public boolean isGrowable() {
        Boolean value = m_Growable;
        if (value == null)
            value = (Boolean) getDefaultPropertyValue(m_IndexOffset + 17 - 1);
        return value.booleanValue();
    }

    /**
     * Sets the <CODE>Growable</CODE> property.
     */
    public void setGrowable(boolean value) {
        m_Growable = (value ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Accepts null to fall back to the default value.
     */
    public void setGrowable(Boolean value) {
        m_Growable = value;
    }

    /**
     * <CODE>Shrinkable</CODE> property get method.
     */
    public boolean isShrinkable() {
        Boolean value = m_Shrinkable;
        if (value == null)
            value = (Boolean) getDefaultPropertyValue(m_IndexOffset + 18 - 1);
        return value.booleanValue();
    }

    /**
     * Sets the <CODE>Shrinkable</CODE> property.
     */
    public void setShrinkable(boolean value) {
        m_Shrinkable = (value ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Accepts null to fall back to the default value.
     */
    public void setShrinkable(Boolean value) {
        m_Shrinkable = value;
    }

    /**
     * <CODE>PaddingLeft</CODE> property get method.
     */
    public int getPaddingLeft() {
        // The padding getters feed the margin methods; a null local value resolves through the
        // style chain.
        Integer value = m_PaddingLeft;
        if (value == null)
            value = (Integer) getDefaultPropertyValue(m_IndexOffset + 19 - 1);
        return value.intValue();
    }

    /**
     * Sets the <CODE>PaddingLeft</CODE> property.
     */
    public void setPaddingLeft(int value) {
        if (value < 0)
            value = 0;
        m_PaddingLeft = value;
    }

    /**
     * Accepts null to fall back to the default value.
     */
    public void setPaddingLeft(Integer value) {
        if (value != null && value.intValue() < 0)
            value = 0;
        m_PaddingLeft = value;
    }

    /**
     * <CODE>PaddingRight</CODE> property get method.
     */
    public int getPaddingRight() {
        Integer value = m_PaddingRight;
        if (value == null)
            value = (Integer) getDefaultPropertyValue(m_IndexOffset + 20 - 1);
        return value.intValue();
    }

    /**
     * Sets the <CODE>PaddingRight</CODE> property.
     */
    public void setPaddingRight(int value) {
        if (value < 0)
            value = 0;
        m_PaddingRight = value;
    }

    /**
     * Accepts null to fall back to the default value.
     */
    public void setPaddingRight(Integer value) {
        if (value != null && value.intValue() < 0)
            value = 0;
        m_PaddingRight = value;
    }

    /**
     * <CODE>PaddingTop</CODE> property get method.
     */
    public int getPaddingTop() {
        Integer value = m_PaddingTop;
        if (value == null)
            value = (Integer) getDefaultPropertyValue(m_IndexOffset + 21 - 1);
        return value.intValue();
    }

    /**
     * Sets the <CODE>PaddingTop</CODE> property.
     */
    public void setPaddingTop(int value) {
        if (value < 0)
            value = 0;
        m_PaddingTop = value;
    }

    /**
     * Accepts null to fall back to the default value.
     */
    public void setPaddingTop(Integer value) {
        if (value != null && value.intValue() < 0)
            value = 0;
        m_PaddingTop = value;
    }

    /**
     * <CODE>PaddingBottom</CODE> property get method.
     */
    public int getPaddingBottom() {
        Integer value = m_PaddingBottom;
        if (value == null)
            value = (Integer) getDefaultPropertyValue(m_IndexOffset + 22 - 1);
        return value.intValue();
    }

    /**
     * Sets the <CODE>PaddingBottom</CODE> property.
     */
    public void setPaddingBottom(int value) {
        if (value < 0)
            value = 0;
        m_PaddingBottom = value;
    }

    /**
     * Accepts null to fall back to the default value.
     */
    public void setPaddingBottom(Integer value) {
        if (value != null && value.intValue() < 0)
            value = 0;
        m_PaddingBottom = value;
    }

    public void getPropertyNames(Set<Name> set) {
        // Adds this class's names first and then the superclass's. Since the target is a Set, a
        // name present in both tables appears once.
        set.addAll(Arrays.asList(m_PropertyNames));
        super.getPropertyNames(set);
    }

    public int getPropertyCount() {
        // Total count across the hierarchy: the superclass count plus this class's 22, which is
        // also the first index available to a subclass.
        return (m_IndexOffset + m_PropertyNameStrings.length);
    }

    /**
     * Same value as getPropertyCount, usable without an instance, so a subclass can take it as its
     * own index offset.
     */
    public static int getStaticPropertyCount() {
        return (m_IndexOffset + m_PropertyNameStrings.length);
    }

    public int getPropertyIndex(String name) {
        // The local table is searched first, so a key defined both here and in the superclass
        // resolves to this class's index. Unknown names are passed up.
        int index = BeanUtil.indexOf(name, m_PropertyNameStrings);
        if (index < 0)
            return super.getPropertyIndex(name);
        return (m_IndexOffset + index);
    }

    public Property getProperty(Name name) {
        int index = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
        if (index < 0)
            return super.getProperty(name);
        index = m_IndexOffset + index;
        // Each call creates a new Property bound to this element and the global index.
        return new Property(this, index);
    }

    public Name getPropertyName(int index) {
        // Indices below the offset belong to the superclass. Higher ones are mapped into this
        // class's table by subtracting the offset.
        if (index < m_IndexOffset)
            return super.getPropertyName(index);
        return m_PropertyNames[index - m_IndexOffset];
    }

    public PropertyType getPropertyType(int index) {
        if (index < m_IndexOffset)
            return super.getPropertyType(index);
        return m_PropertyTypes[index - m_IndexOffset];
    }

    public void setPropertyValue(int index, Object value) {
        // Superclass indices are handed up and the method returns at once, so the local switch
        // sees only its own range.
        if (index < m_IndexOffset) {
            super.setPropertyValue(index, value);
            return;
        }
        try {
            // index becomes relative here, so messages from this point report the position within
            // this class's table rather than the global index.
            index -= m_IndexOffset;
            switch (index) {
            case 1 - 1:
                // Name and Fill are written directly but repeat the setters' trimming and doFill
                // behavior. The integer properties go through the Integer setters to get clamping
                // and null handling.
                m_Name = (String) value;
                if (m_Name != null) {
                    m_Name = m_Name.trim();
                }
                break;
            case 2 - 1:
                m_Visible = (Boolean) value;
                break;
            case 3 - 1:
                m_Fill = (Boolean) value;
                if (Boolean.TRUE.equals(m_Fill)) {
                    doFill();
                }
                break;
            case 4 - 1:
                setLeft((Integer) value);
                break;
            case 5 - 1:
                setTop((Integer) value);
                break;
            case 6 - 1:
                setWidth((Integer) value);
                break;
            case 7 - 1:
                setHeight((Integer) value);
                break;
            case 8 - 1:
                // BorderStyle, BorderColor and the Boolean flags take the value as given,
                // including null.
                m_BorderStyle = (String) value;
                break;
            case 9 - 1:
                setBorderWidth((Integer) value);
                break;
            case 10 - 1:
                m_BorderColor = (String) value;
                break;
            case 11 - 1:
                m_BorderLeft = (Boolean) value;
                break;
            case 12 - 1:
                m_BorderRight = (Boolean) value;
                break;
            case 13 - 1:
                m_BorderTop = (Boolean) value;
                break;
            case 14 - 1:
                m_BorderBottom = (Boolean) value;
                break;
            case 15 - 1:
                setBorderRadius((Integer) value);
                break;
            case 16 - 1:
                m_BackgroundColor = (String) value;
                invalidateImageCache();
                break;
            case 17 - 1:
                m_Growable = (Boolean) value;
                break;
            case 18 - 1:
                m_Shrinkable = (Boolean) value;
                break;
            case 19 - 1:
                setPaddingLeft((Integer) value);
                break;
            case 20 - 1:
                setPaddingRight((Integer) value);
                break;
            case 21 - 1:
                setPaddingTop((Integer) value);
                break;
            case 22 - 1:
                setPaddingBottom((Integer) value);
                break;
            default:
                // This exception is thrown inside the try, so the catch below rewraps it in a
                // second IllegalArgumentException.
                throw new IllegalArgumentException("No such property index: "
                        + index + " in " + getClass());
            }
        } catch (Exception err) {
            // Any failure, such as a ClassCastException when a value of the wrong type is passed,
            // is reported as an IllegalArgumentException. The message names the relative index,
            // the value and its class, and the cause is appended as text rather than chained.
            throw new IllegalArgumentException("Error setting " + index
                    + " with " + value + "(" + (value == null ? null : value.getClass()) + ") : " + err);
        }
    }

    /**
     * Looks the name up in this class's table and turns it into a global index; names not found
     * here are handled by the superclass.
     */
    public Object getPropertyValue(Name name) {
        int index = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
        if (index < 0)
            return super.getPropertyValue(name);
        return getPropertyValue(m_IndexOffset + index);
    }

    /**
     * True only when the field holds a value of its own. The four geometry properties are local
     * from construction.
     */
    public boolean isLocalPropertyValue(int index) {
        return getLocalPropertyValue(index) != null;
    }

    /**
     * Returns the raw field without consulting any style; cacheProperties and isLocalPropertyValue
     * use this to tell set values from resolved ones. Indices past this class's range throw
     * IllegalArgumentException.
     */
    protected Object getLocalPropertyValue(int index) {
        if (index < m_IndexOffset)
            return super.getLocalPropertyValue(index);
        switch (index - m_IndexOffset) {
        case 1 - 1:
            return m_Name;
        case 2 - 1:
            return m_Visible;
        case 3 - 1:
            return m_Fill;
        case 4 - 1:
            return m_Left;
        case 5 - 1:
            return m_Top;
        case 6 - 1:
            return m_Width;
        case 7 - 1:
            return m_Height;
        case 8 - 1:
            return m_BorderStyle;
        case 9 - 1:
            return m_BorderWidth;
        case 10 - 1:
            return m_BorderColor;
        case 11 - 1:
            return m_BorderLeft;
        case 12 - 1:
            return m_BorderRight;
        case 13 - 1:
            return m_BorderTop;
        case 14 - 1:
            return m_BorderBottom;
        case 15 - 1:
            return m_BorderRadius;
        case 16 - 1:
            return m_BackgroundColor;
        case 17 - 1:
            return m_Growable;
        case 18 - 1:
            return m_Shrinkable;
        case 19 - 1:
            return m_PaddingLeft;
        case 20 - 1:
            return m_PaddingRight;
        case 21 - 1:
            return m_PaddingTop;
        case 22 - 1:
            return m_PaddingBottom;
        default:
            throw new IllegalArgumentException("No such property index "
                    + index + " in " + getClass());
        }
    }

    /**
     * Resolves a property that is not set locally by trying sources in order and stopping at the
     * first non-null: the element's own style, then the parent styled element when StyleManager
     * marks the property as inherited, then the style the resource provider returns for
     * getDefaultStyle(), and finally DefaultStyle.current(). Example: with no element style, a
     * non-inherited property skips the parent and is read from the provider's default style if one
     * exists.
     */
    protected Object getDefaultPropertyValue(int index) {
        if (index < m_IndexOffset)
            return super.getDefaultPropertyValue(index);
        Object ret = null;
        // The global index is mapped back to this class's Name, which is the key used by every
        // style lookup below.
        Name propertyName = m_PropertyNames[index - m_IndexOffset];

        // try in element style
        if (m_Style != null) {
            // When the element has its own style, a value found there overrides every later
            // source.
            ret = m_Style.getValue(propertyName);
        }

        // try in parent style tree
        if ((ret == null) && StyleManager.isInherited(propertyName)) {
            // The parent is asked only for inherited properties, so non-inherited values never
            // come from it; the parent resolves the value by its own rules.
            IStyledElement parent = getParentStyledElement();
            if (parent != null) {
                ret = parent.getPropertyValue(propertyName);
            }
        }

        // try in resource provider
        if (ret == null) {
            // A missing provider, or a provider without the named style, is skipped rather than
            // treated as an error.
            IResourceProvider p = getResourceProvider();
            if (p != null) {
                IStyle s = p.getStyle(getDefaultStyle());
                if (s != null) {
                    ret = s.getValue(propertyName);
                }
            }
        }

        // fall back to the default style
        if (ret == null)
            ret = DefaultStyle.current().getValue(propertyName);

        // This may still be null if even the current default style has no value for the name.
        return ret;
    }

}
