package com.alvator.report2.raw.model;

import com.alvator.arch.ElxLoggerJ;
import com.alvator.i18n.Name;
import org.jdom2.Element;
import com.alvator.property.Property;
import com.alvator.property.PropertyImplementor;
import com.alvator.property.PropertyType;
import com.alvator.sax.BeanUtil;
import com.alvator.sax.IBean;

import java.util.Arrays;
import java.util.Set;

/**
 * Holds meter parameters such as minimum, maximum, units, angle, display
 * style, padding, legend, value colour, title and subtitle.
 */
public class MeterCallbackParameterHolder implements IBean, PropertyImplementor {

    private static ElxLoggerJ m_Log = ElxLoggerJ.getLogger(MeterCallbackParameterHolder.class);

    protected static void logError(String s) {
        m_Log.error(s);
    }

    protected static void logError(String s, Throwable t) {
        m_Log.error(s, t);
    }

    protected static void logInfo(String s) {
        m_Log.info(s);
    }

    /**
     * None of the meter parameters are hidden from the property sheet.
     */
    public static boolean isHidden(String methodName) {
        return false;
    }

    /**
     * Get the XML tag name.
     *
     * @return the tag name
     */
    @Override
    public String getTagName() {
        return "meter-callback-parameter-holder";
    }

    /**
     * Called when the object is fully loaded.
     */
    @Override
    public void loaded() {
        m_IsLoaded = true;
    }

    @Override
    public void dispose() {
    }

    /**
     * Only non-null fields are written, so attributes that were never set are left out of the XML.
     */
    public void copyAttrs(Element e) {
        if (m_Minimum != null) {
            e.setAttribute("minimum", m_Minimum.toString());
        }
        if (m_Maximum != null) {
            e.setAttribute("maximum", m_Maximum.toString());
        }
        if (m_Units != null) {
            e.setAttribute("units", m_Units);
        }
        if (m_Angle != null) {
            e.setAttribute("angle", m_Angle.toString());
        }
        if (m_DisplayStyle != null) {
            e.setAttribute("display-style", m_DisplayStyle);
        }
        if (m_Padding != null) {
            e.setAttribute("padding", m_Padding.toString());
        }
        if (m_Legend != null) {
            e.setAttribute("legend", m_Legend);
        }
        if (m_ValueColor != null) {
            e.setAttribute("value-color", m_ValueColor);
        }
        if (m_Title != null) {
            e.setAttribute("title", m_Title);
        }
        if (m_SubTitle != null) {
            e.setAttribute("subtitle", m_SubTitle);
        }
    }

    /**
     * @return MeterCallbackParameterHolder
     * @throws InstantiationException InstantiationException
     * @throws IllegalAccessException IllegalAccessException
     */
    public Object shallowCopy() throws InstantiationException,
            IllegalAccessException {
        // The copy is a fresh instance made by reflection, which needs a public no-argument
        // constructor. No field values are carried over.
        return getClass().newInstance();
    }

    /**
     * Fill every property that has no local value with its default value.
     */
    public void cacheProperties() {
        final int n = getPropertyCount();
        for (int i = 0; i < n; ++i) {
            if (getLocalPropertyValue(i) == null) {
                setPropertyValue(i, getDefaultPropertyValue(i));
            }
        }
    }

    protected boolean m_IsLoaded;

    protected Integer m_Minimum;

    /**
     * Get the minimum value.
     *
     * @return the minimum value
     */
    public int getMinimum() {
        Integer val = m_Minimum;
        if (val == null) {
            // getDefaultPropertyValue always returns null in this class. When no minimum is set,
            // val stays null and intValue() throws a NullPointerException. The same holds for the
            // other int getters.
            val = (Integer) getDefaultPropertyValue(m_IndexOffset + 1 - 1);
        }
        return val.intValue();
    }

    /**
     * Set the minimum value.
     *
     * @param v int
     */
    public void setMinimum(int v) {
        m_Minimum = Integer.valueOf(v);
    }

    /**
     * Set the minimum value.
     *
     * @param v Integer
     */
    public void setMinimum(Integer v) {
        m_Minimum = v;
    }

    protected Integer m_Maximum;

    /**
     * Get the maximum value.
     *
     * @return the maximum value
     */
    public int getMaximum() {
        Integer val = m_Maximum;
        if (val == null) {
            val = (Integer) getDefaultPropertyValue(m_IndexOffset + 2 - 1);
        }
        return val.intValue();
    }

    /**
     * Set the maximum value.
     *
     * @param v int
     */
    public void setMaximum(int v) {
        m_Maximum = Integer.valueOf(v);
    }

    /**
     * Set the maximum value.
     *
     * @param v Integer
     */
    public void setMaximum(Integer v) {
        m_Maximum = v;
    }

    protected String m_Units;

    /**
     * Get the value of Units.
     *
     * @return value of Units.
     */
    public String getUnits() {
        if (m_Units != null) {
            return (m_Units);
        }
        // With no local value, this getter returns null, because there is no default for it.
        return (String) getDefaultPropertyValue(m_IndexOffset + 3 - 1);
    }

    /**
     * Set the value of Units.
     *
     * @param v Value to assign to Units.
     */
    public void setUnits(String v) {
        m_Units = v;
    }

    protected Integer m_Angle;

    /**
     * Get the value of Angle.
     *
     * @return value of Angle.
     */
    public int getAngle() {
        Integer val = m_Angle;
        if (val == null) {
            val = (Integer) getDefaultPropertyValue(m_IndexOffset + 4 - 1);
        }
        return val.intValue();
    }

    /**
     * Set the value of Angle.
     *
     * @param v Value to assign to Angle.
     */
    public void setAngle(int v) {
        m_Angle = Integer.valueOf(v);
    }

    public void setAngle(Integer v) {
        m_Angle = v;
    }

    protected String m_DisplayStyle;

    /**
     * Get the value of DisplayStyle.
     *
     * @return value of DisplayStyle.
     */
    public String getDisplayStyle() {
        if (m_DisplayStyle != null) {
            return (m_DisplayStyle);
        }
        return (String) getDefaultPropertyValue(m_IndexOffset + 5 - 1);
    }

    /**
     * Set the value of DisplayStyle.
     *
     * @param v Value to assign to DisplayStyle.
     */
    public void setDisplayStyle(String v) {
        m_DisplayStyle = v;
    }

    protected Integer m_Padding;

    /**
     * Get the value of Padding.
     *
     * @return value of Padding.
     */
    public int getPadding() {
        Integer val = m_Padding;
        if (val == null) {
            val = (Integer) getDefaultPropertyValue(m_IndexOffset + 6 - 1);
        }
        return val.intValue();
    }

    /**
     * Set the value of Padding.
     *
     * @param v Value to assign to Padding.
     */
    public void setPadding(int v) {
        m_Padding = Integer.valueOf(v);
    }

    public void setPadding(Integer v) {
        m_Padding = v;
    }

    protected String m_Legend;

    /**
     * Get the value of Legend.
     *
     * @return value of Legend.
     */
    public String getLegend() {
        if (m_Legend != null) {
            return (m_Legend);
        }
        return (String) getDefaultPropertyValue(m_IndexOffset + 7 - 1);
    }

    /**
     * Set the value of Legend.
     *
     * @param v Value to assign to Legend.
     */
    public void setLegend(String v) {
        m_Legend = v;
    }

    protected String m_ValueColor;

    /**
     * Get the value of ValueColor.
     *
     * @return value of ValueColor.
     */
    public String getValueColor() {
        if (m_ValueColor != null) {
            return (m_ValueColor);
        }
        return (String) getDefaultPropertyValue(m_IndexOffset + 8 - 1);
    }

    /**
     * Set the value of ValueColor.
     *
     * @param v Value to assign to ValueColor.
     */
    public void setValueColor(String v) {
        m_ValueColor = v;
    }

    protected String m_Title;

    /**
     * Get the value of Title.
     *
     * @return value of Title.
     */
    public String getTitle() {
        if (m_Title != null) {
            return (m_Title);
        }
        return (String) getDefaultPropertyValue(m_IndexOffset + 9 - 1);
    }

    /**
     * Set the value of Title.
     *
     * @param v Value to assign to Title.
     */
    public void setTitle(String v) {
        m_Title = v;
    }

    protected String m_SubTitle;

    /**
     * Get the value of SubTitle.
     *
     * @return value of SubTitle.
     */
    public String getSubTitle() {
        if (m_SubTitle != null) {
            return (m_SubTitle);
        }
        return (String) getDefaultPropertyValue(m_IndexOffset + 10 - 1);
    }

    /**
     * Set the value of SubTitle.
     *
     * @param v Value to assign to SubTitle.
     */
    public void setSubTitle(String v) {
        m_SubTitle = v;
    }

    public void getPropertyNames(Set<Name> h) {
        h.addAll(Arrays.asList(m_PropertyNames));
    }

    /**
     * m_IndexOffset is never assigned, so it stays 0. Property indices therefore run from 0 to 9.
     */
    public int getPropertyCount() {
        return m_IndexOffset + m_PropertyNameStrings.length;
    }

    public static int getStaticPropertyCount() {
        return m_IndexOffset + m_PropertyNameStrings.length;
    }

    /**
     * Unlike MapElement, there is no superclass to fall back to, so an unknown name throws an
     * exception.
     */
    public int getPropertyIndex(String name) {
        final int n = BeanUtil.indexOf(name, m_PropertyNameStrings);
        if (n < 0) {
            throw new IllegalArgumentException("Name: " + name + " not found in " + getClass().getName());
        }
        return n + m_IndexOffset;
    }

    public Property getProperty(Name name) {
        final int localIndex = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
        int n;
        if (localIndex < 0) {
            throw new IllegalArgumentException("Name: " + name.getName() + " not found in " + getClass().getName());
        } else {
            n = localIndex + m_IndexOffset;
        }
        return new Property(this, n);
    }

    /**
     * An index outside 0 to 9 throws ArrayIndexOutOfBoundsException, not IllegalArgumentException.
     */
    public Name getPropertyName(int n) {
        return m_PropertyNames[n - m_IndexOffset];
    }

    public PropertyType getPropertyType(int n) {
        return m_PropertyTypes[n - m_IndexOffset];
    }

    /**
     * The cases must follow the order of m_PropertyNameStrings. Integer properties need Integer
     * values, and a value of another type fails the cast below.
     */
    public void setPropertyValue(int n, Object value) {
        try {
            n -= m_IndexOffset;
            switch (n) {
                case 0:
                    m_Minimum = (Integer) value;
                break;
                case 1:
                    m_Maximum = (Integer) value;
                break;
                case 2:
                    m_Units = (String) value;
                break;
                case 3:
                    m_Angle = (Integer) value;
                break;
                case 4:
                    m_DisplayStyle = (String) value;
                break;
                case 5:
                    m_Padding = (Integer) value;
                break;
                case 6:
                    m_Legend = (String) value;
                break;
                case 7:
                    m_ValueColor = (String) value;
                break;
                case 8:
                    m_Title = (String) value;
                break;
                case 9:
                    m_SubTitle = (String) value;
                break;
                default:
                throw new IllegalArgumentException("No such property index: "
                        + n + " in " + getClass());
            }
        } catch (final Exception e) {
            // A value of the wrong type is rethrown as IllegalArgumentException.
            throw new IllegalArgumentException("Error setting " + n + " with "
                    + value + "(" + (value == null ? null : value.getClass()) + ") : " + e);
        }
    }

    /**
     * An unknown name returns null here, while getProperty and getPropertyIndex throw an exception
     * for the same name.
     */
    public Object getPropertyValue(Name name) {
        final int localIndex = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
        int n;
        if (localIndex < 0) {
            return null;
        } else {
            n = localIndex + m_IndexOffset;
        }
        return getPropertyValue(n);
    }

    @Override
    public Object getPropertyValue(int n) {
        // The local value is used when present, otherwise the default, which here is always null.
        Object result = getLocalPropertyValue(n);
        if (result == null) {
            result = getDefaultPropertyValue(n);
        }
        return result;
    }

    public boolean isLocalPropertyValue(int n) {
        return getLocalPropertyValue(n) != null;
    }

    public boolean isPropertyEditable(int n) {
        return true;
    }

    protected Object getLocalPropertyValue(int n) {
        switch (n - m_IndexOffset) {
            case 0:
                return m_Minimum;
            case 1:
                return m_Maximum;
            case 2:
                return m_Units;
            case 3:
                return m_Angle;
            case 4:
                return m_DisplayStyle;
            case 5:
                return m_Padding;
            case 6:
                return m_Legend;
            case 7:
                return m_ValueColor;
            case 8:
                return m_Title;
            case 9:
                return m_SubTitle;
            default:
            throw new IllegalArgumentException("No such property index " + n + " in " + getClass());
        }
    }

    protected Object getDefaultPropertyValue(int n) {
        return null;
    }

    private static String[] m_PropertyNameStrings = {
            "MeterCallbackParameterHolder.Minimum".intern(),
            "MeterCallbackParameterHolder.Maximum".intern(),
            "MeterCallbackParameterHolder.Units".intern(),
            "MeterCallbackParameterHolder.Angle".intern(),
            "MeterCallbackParameterHolder.DisplayStyle".intern(),
            "MeterCallbackParameterHolder.Padding".intern(),
            "MeterCallbackParameterHolder.Legend".intern(),
            "MeterCallbackParameterHolder.ValueColor".intern(),
            "MeterCallbackParameterHolder.Title".intern(),
            "MeterCallbackParameterHolder.SubTitle".intern()
    };
    /**
     * These types pair with the names above, entry for entry. The two arrays must have the same
     * length and order, because the loop in the static block reads both.
     */
    private static String[] m_PropertyTypeStrings = {
            "Integer",
            "Integer",
            "String",
            "Integer",
            "Choice.MeterDisplayStyle",
            "Twip",
            "String",
            "Colour",
            "String",
            "String"
    };
    private static int m_IndexOffset;
    private static Name[] m_PropertyNames;
    private static PropertyType[] m_PropertyTypes;

    static {
        try {
            final int n = m_PropertyNameStrings.length;
            m_PropertyNames = new Name[n];
            m_PropertyTypes = new PropertyType[n];
            for (int i = 0; i < n; i++) {
                m_PropertyNames[i] = BeanUtil.getName(m_PropertyNameStrings[i]);
                m_PropertyTypes[i] = BeanUtil.getType(m_PropertyTypeStrings[i]);
            }
        } catch (final Throwable t) {
            logError("Error in property initialization", t);
        }
    }

    public static int getIndexOffset() {
        return m_IndexOffset;
    }

    public MeterCallbackParameterHolder deepCopy() {
        final MeterCallbackParameterHolder result = new MeterCallbackParameterHolder();
        copyInto(result);
        return result;
    }

    /**
     * Every field is an immutable Integer or String, so copying the references is enough for a
     * deep copy. m_IsLoaded is not copied.
     */
    protected void copyInto(MeterCallbackParameterHolder o) {
        o.m_Minimum = m_Minimum;
        o.m_Maximum = m_Maximum;
        o.m_Units = m_Units;
        o.m_Angle = m_Angle;
        o.m_DisplayStyle = m_DisplayStyle;
        o.m_Padding = m_Padding;
        o.m_Legend = m_Legend;
        o.m_ValueColor = m_ValueColor;
        o.m_Title = m_Title;
        o.m_SubTitle = m_SubTitle;
    }
}
