/*
 * Models a map element of a report as a bean whose own three properties, map file, data key and
 * data column, are numbered after every property of RawElement. Each index-based accessor compares
 * the index with m_IndexOffset and passes lower indices to the superclass. It maps the remainder
 * 0, 1 or 2 onto a field. A getter returns the field when it is set, and otherwise resolves a
 * default through this element's style, an inherited parent value, the resource provider's style
 * and DefaultStyle. The data source, data range, cached image, load flag and script are plain bean
 * fields outside the indexed scheme.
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

public class MapElement extends RawElement implements IBean, PropertyImplementor {
    protected Script m_Script;
    protected String m_MapFile;
    protected String m_DataKey;
    protected String m_DataColumn;
    protected String m_DataSource;
    protected String m_DataRange;
    /**
     * Transient, like m_LoadError, so Java serialization skips the loaded image and its error
     * flag. shallowCopy and copyInto pass on the same Image reference rather than a new image.
     */
    protected transient java.awt.Image m_Image;
    protected transient boolean m_LoadError;

    /**
     * Returns true when BeanUtil.methodMatches pairs the method with RawElement's Growable or
     * Shrinkable property. getPropertyNames removes the same two names from the exposed set.
     */
    public static boolean isHidden(String methodName) {
        if (BeanUtil.methodMatches(methodName, "RawElement.Growable"))
            return true;
        if (BeanUtil.methodMatches(methodName, "RawElement.Shrinkable"))
            return true;
        return false;
    }

    @Override
    public String getTagName() {
        return "map";
    }

    @Override
    public void loaded() {
        // The superclass hook runs first, and a null script is skipped.
        super.loaded();
        if (m_Script != null)
            m_Script.loaded();
    }

    @Override
    public void dispose() {
        // Flushes the image to release its resources before dropping the reference. Copies made by
        // shallowCopy or copyInto hold the same Image object.
        if (m_Image != null) {
            m_Image.flush();
            m_Image = null;
        }
        if (m_Script != null) {
            m_Script.dispose();
            m_Script = null;
        }
    }

    /**
     * Copy this element's attributes onto the given XML element.
     *
     * @param el the target element
     */
    @Override
    public void copyAttrs(Element el) {
        // Only non-null local fields are written, so values that fall back to style defaults stay
        // out of the XML. The superclass attributes are added last.
        if (m_MapFile != null)
            el.setAttribute("map", m_MapFile);
        if (m_DataKey != null)
            el.setAttribute("data-key", m_DataKey);
        if (m_DataColumn != null)
            el.setAttribute("data-column", m_DataColumn);
        if (m_DataSource != null)
            el.setAttribute("datasource", m_DataSource);
        if (m_DataRange != null)
            el.setAttribute("datarange", m_DataRange);
        el.setAttribute("", m_LoadError ? "Yes" : "No");
        super.copyAttrs(el);
    }

    @Override
    public Object shallowCopy() throws InstantiationException, IllegalAccessException {
        // Starts from the superclass copy and adds the data source, data range, image reference
        // and load flag.
        final MapElement element = (MapElement) super.shallowCopy();
        element.m_DataSource = m_DataSource;
        element.m_DataRange = m_DataRange;
        element.m_Image = m_Image;
        element.m_LoadError = m_LoadError;
        return element;
    }

    /**
     * Get the value of Script.
     *
     * @return value of Script.
     */
    public Script getScript() {
        return (m_Script);
    }

    /**
     * Set the value of Script.
     *
     * @param v Value to assign to Script.
     */
    public void setScript(Script v) {
        m_Script = v;
    }

    /**
     * Get the value of DataSource.
     *
     * @return value of DataSource.
     */
    public String getDataSource() {
        return (m_DataSource);
    }

    /**
     * Set the value of DataSource.
     *
     * @param v Value to assign to DataSource.
     */
    public void setDataSource(String v) {
        this.m_DataSource = v;
    }

    /**
     * Get the value of DataRange.
     *
     * @return value of DataRange.
     */
    public String getDataRange() {
        return (m_DataRange);
    }

    /**
     * Set the value of DataRange.
     *
     * @param v Value to assign to DataRange.
     */
    public void setDataRange(String v) {
        this.m_DataRange = v;
    }

    /**
     * Get the value of Image.
     *
     * @return value of Image.
     */
    public java.awt.Image getImage() {
        return (m_Image);
    }

    /**
     * Set the value of Image.
     *
     * @param v Value to assign to Image.
     */
    public void setImage(java.awt.Image v) {
        this.m_Image = v;
    }

    /**
     * Get the value of LoadError.
     *
     * @return value of LoadError.
     */
    public boolean isLoadError() {
        return (m_LoadError);
    }

    /**
     * Set the value of LoadError.
     *
     * @param v Value to assign to LoadError.
     */
    public void setLoadError(boolean v) {
        this.m_LoadError = v;
    }

    @Override
    public void cacheProperties() {
        // Walks every index, inherited ones included, and stores the resolved default into each
        // property that lacks a local value, so later reads skip the style lookup. For example, an
        // unset data key at index m_IndexOffset + 1 receives its style value and from then on
        // counts as local.
        final int n = getPropertyCount();
        for (int i = 0; i < n; ++i) {
            if (getLocalPropertyValue(i) == null)
                setPropertyValue(i, getDefaultPropertyValue(i));
        }
    }

    public String getMapFile() {
        if (m_MapFile != null)
            return m_MapFile;
        // The index m_IndexOffset + 1 - 1 is the map file's slot, position 0 of this class's own
        // names. A null field is resolved through the style chain each time and is not stored.
        return (String) getDefaultPropertyValue(m_IndexOffset + 1 - 1);
    }

    public void setMapFile(String v) {
        m_MapFile = v;
    }

    public String getDataKey() {
        if (m_DataKey != null)
            return m_DataKey;
        // Uses slot 1 of the own names with the same fallback, as getDataColumn does with slot 2.
        return (String) getDefaultPropertyValue(m_IndexOffset + 2 - 1);
    }

    public void setDataKey(String v) {
        m_DataKey = v;
    }

    public String getDataColumn() {
        if (m_DataColumn != null)
            return m_DataColumn;
        return (String) getDefaultPropertyValue(m_IndexOffset + 3 - 1);
    }

    public void setDataColumn(String v) {
        m_DataColumn = v;
    }

    @Override
    public void getPropertyNames(Set<Name> h) {
        // Own names are added first and the inherited ones after them. Growable and Shrinkable are
        // removed only afterwards, so the removal also drops them when the superclass supplied
        // them.
        h.addAll(Arrays.asList(m_PropertyNames));
        super.getPropertyNames(h);
        h.remove(Name.apply("RawElement.Growable", ""));
        h.remove(Name.apply("RawElement.Shrinkable", ""));
    }

    @Override
    public int getPropertyCount() {
        // If RawElement provides k properties, this returns k + 3, and valid indices run from 0 to
        // k + 2.
        return m_IndexOffset + m_PropertyNameStrings.length;
    }

    public static int getStaticPropertyCount() {
        return m_IndexOffset + m_PropertyNameStrings.length;
    }

    @Override
    public int getPropertyIndex(String name) {
        // A name outside the three own names is resolved by the superclass. An own name at
        // position 1, the data key, becomes m_IndexOffset + 1.
        final int n = BeanUtil.indexOf(name, m_PropertyNameStrings);
        if (n < 0)
            return super.getPropertyIndex(name);
        return n + m_IndexOffset;
    }

    @Override
    public Property getProperty(Name name) {
        final int localIndex = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
        int n;
        if (localIndex < 0) {
            return super.getProperty(name);
        } else {
            n = localIndex + m_IndexOffset;
        }
        return new Property(this, n);
    }

    @Override
    public Name getPropertyName(int n) {
        // Indices at or above m_IndexOffset are rebased into the local arrays by subtracting the
        // offset.
        if (n < m_IndexOffset)
            return super.getPropertyName(n);
        return m_PropertyNames[n - m_IndexOffset];
    }

    @Override
    public PropertyType getPropertyType(int n) {
        if (n < m_IndexOffset)
            return super.getPropertyType(n);
        return m_PropertyTypes[n - m_IndexOffset];
    }

    @Override
    public void setPropertyValue(int n, Object value) {
        if (n < m_IndexOffset) {
            super.setPropertyValue(n, value);
        } else {
            try {
                // After rebasing, 0, 1 and 2 select map file, data key and data column. The
                // unknown-index exception thrown in the default branch is itself caught below and
                // rewrapped, so the message reports the rebased index.
                n -= m_IndexOffset;
                switch (n) {
                    case 0:
                        m_MapFile = (String) value;
                    break;
                    case 1:
                        m_DataKey = (String) value;
                    break;
                    case 2:
                        m_DataColumn = (String) value;
                    break;
                    default:
                    throw new IllegalArgumentException("No such property index: " + n + " in " + getClass());
                }
            } catch (final Exception e) {
                // A value of the wrong type gives a ClassCastException, which is rethrown here as
                // IllegalArgumentException.
                throw new IllegalArgumentException("Error setting " + n + " with " + value + "(" + (value == null ? null : value.getClass()) + ") : " + e);
            }
        }
    }

    @Override
    public Object getPropertyValue(Name name) {
        // Matches on the plain name string only. An own name is turned into an index and read
        // through the index-based getPropertyValue.
        final int localIndex = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
        int n;
        if (localIndex < 0) {
            return super.getPropertyValue(name);
        } else {
            n = localIndex + m_IndexOffset;
        }
        return getPropertyValue(n);
    }

    @Override
    public boolean isLocalPropertyValue(int n) {
        // True only when the field itself is set, so a value supplied by a style counts as not
        // local.
        return getLocalPropertyValue(n) != null;
    }

    @Override
    protected Object getLocalPropertyValue(int n) {
        if (n < m_IndexOffset)
            return super.getLocalPropertyValue(n);
        switch (n - m_IndexOffset) {
            case 0:
                return m_MapFile;
            case 1:
                return m_DataKey;
            case 2:
                return m_DataColumn;
            default:
            throw new IllegalArgumentException("No such property index " + n + " in " + getClass());
        }
    }

    @Override
    protected Object getDefaultPropertyValue(int n) {
        if (n < m_IndexOffset)
            return super.getDefaultPropertyValue(n);
        // Tries four sources in order and stops at the first non-null result. These are this
        // element's style, then the parent's value when StyleManager marks the name inherited,
        // then the resource provider's style named by getDefaultStyle, then
        // DefaultStyle.current(). For example, an unset map file with no style of its own and a
        // non-inherited name goes straight to the resource provider.
        Object result = null;
        final Name name = m_PropertyNames[n - m_IndexOffset];
        if (m_Style != null) {
            result = m_Style.getValue(name);
        }
        if (result == null && StyleManager.isInherited(name)) {
            final IStyledElement parent = getParentStyledElement();
            if (parent != null) {
                result = parent.getPropertyValue(name);
            }
        }
        if (result == null) {
            final IResourceProvider rp = getResourceProvider();
            if (rp != null) {
                final IStyle rps = rp.getStyle(getDefaultStyle());
                if (rps != null) {
                    result = rps.getValue(name);
                }
            }
        }
        if (result == null) {
            result = DefaultStyle.current().getValue(name);
        }
        return result;
    }

    /**
     * The order fixes each property's local index. setPropertyValue, getLocalPropertyValue and the
     * getters' slot numbers all depend on it, and the entries must stay aligned with
     * m_PropertyTypeStrings.
     */
    private static String[] m_PropertyNameStrings = {
            "MapElement.MapFile".intern(),
            "MapElement.DataKey".intern(),
            "MapElement.DataColumn".intern()
    };
    private static String[] m_PropertyTypeStrings = {
            "Wizard",
            "Wizard",
            "Wizard"
    };
    /**
     * Set in the static block to RawElement's property count, so the local indices follow all
     * inherited ones.
     */
    private static int m_IndexOffset;
    private static Name[] m_PropertyNames;
    private static PropertyType[] m_PropertyTypes;

    static {
        try {
            // Reads RawElement's count before the arrays are built. Any failure is only logged, so
            // class loading continues with whatever had been set by then.
            m_IndexOffset = RawElement.getStaticPropertyCount();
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

    @Override
    public MapElement deepCopy() {
        // Builds a fresh instance and fills it through copyInto. The copy gets its own Script
        // through Script.deepCopy but shares the Image.
        final MapElement result = new MapElement();
        copyInto(result);
        return result;
    }

    protected void copyInto(MapElement o) {
        // The superclass state is copied first, then every own field. The script is copied deeply
        // only when it is present.
        super.copyInto(o);
        o.m_MapFile = m_MapFile;
        o.m_DataKey = m_DataKey;
        o.m_DataColumn = m_DataColumn;
        o.m_DataSource = m_DataSource;
        o.m_DataRange = m_DataRange;
        o.m_Image = m_Image;
        o.m_LoadError = m_LoadError;
        if (m_Script != null) {
            o.m_Script = m_Script.deepCopy();
        }
    }
}
