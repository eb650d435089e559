/*
 * Models the body section of a table, written with the tag table-body. It declares no properties
 * of its own: both name arrays are empty, so its index space is exactly TableSection's, and every
 * valid index is handled there. It hides six inherited properties: lock-handles, fill, top, left,
 * width and height. They are hidden both through isHidden and by removal from the set built by
 * getPropertyNames.
 */
package com.alvator.report2.raw.model;

import com.alvator.i18n.Name;
import org.jdom2.Element;
import com.alvator.property.Property;
import com.alvator.property.PropertyImplementor;
import com.alvator.property.PropertyType;
import com.alvator.sax.BeanUtil;
import com.alvator.sax.IBean;

import java.util.Arrays;
import java.util.Set;

public class TableBody extends TableSection
        implements IBean, PropertyImplementor {

    public TableBody() {
    }

    //
    // IBean
    //

    public static boolean isHidden(String id) {
        // Each check hides one inherited property from the bean view. getPropertyNames removes the
        // same six names, so the two lists must be kept in step.
        if (BeanUtil.methodMatches(id, "RawModelElement.LockHandles")) return true;
        if (BeanUtil.methodMatches(id, "RawModelElement.Fill")) return true;
        if (BeanUtil.methodMatches(id, "Common.Top")) return true;
        if (BeanUtil.methodMatches(id, "Common.Left")) return true;
        if (BeanUtil.methodMatches(id, "Common.Width")) return true;
        if (BeanUtil.methodMatches(id, "Common.Height")) return true;
        return false;
    }

    public String getTagName() {
        return "table-body";
    }

    public void loaded() {
        // Only the superclass is notified, since this class holds no state of its own.
        super.loaded();
    }

    /**
     * Does nothing and does not call the superclass dispose.
     */
    public void dispose() {
    }

    public void copyAttrs(Element element) {
        super.copyAttrs(element);
    }

    public Object shallowCopy() throws InstantiationException, IllegalAccessException {
        return super.shallowCopy();
    }

    //
    // PropertyImplementor
    //

    public void cacheProperties() {
        // With no local properties, every index in this loop is below m_IndexOffset and is handled
        // by TableSection.
        int count = getPropertyCount();
        for (int index = 0; index < count; index++) {
            if (getLocalPropertyValue(index) == null)
                setPropertyValue(index, getDefaultPropertyValue(index));
        }
    }

    public void getPropertyNames(Set<Name> names) {
        names.addAll(Arrays.asList(m_PropertyNames));
        // The inherited names are added first and the six hidden ones removed afterwards, so the
        // removals must come after the super call.
        super.getPropertyNames(names);
        names.remove(Name.apply("RawModelElement.LockHandles", ""));
        names.remove(Name.apply("RawModelElement.Fill", ""));
        names.remove(Name.apply("Common.Top", ""));
        names.remove(Name.apply("Common.Left", ""));
        names.remove(Name.apply("Common.Width", ""));
        names.remove(Name.apply("Common.Height", ""));
    }

    public int getPropertyCount() {
        // Equals TableSection's count, since no names are added; an index equal to it is already
        // out of range.
        return (m_IndexOffset + m_PropertyNameStrings.length);
    }

    public static int getStaticPropertyCount() {
        return (m_IndexOffset + m_PropertyNameStrings.length);
    }

    public int getPropertyIndex(String name) {

        // The name list is empty, so every name is resolved by TableSection.
        int index = BeanUtil.indexOf(name, m_PropertyNameStrings);
        if (index < 0) return super.getPropertyIndex(name);
        return (index + m_IndexOffset);

    }

    public Property getProperty(Name name) {

        int index = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
        if (index < 0) return super.getProperty(name);
        return new Property(this, index + m_IndexOffset);

    }

    public Name getPropertyName(int propIndex) {

        if (propIndex < m_IndexOffset)
            return super.getPropertyName(propIndex);
        return m_PropertyNames[propIndex - m_IndexOffset];

    }

    public PropertyType getPropertyType(int propIndex) {

        if (propIndex < m_IndexOffset)
            return super.getPropertyType(propIndex);
        return m_PropertyTypes[propIndex - m_IndexOffset];

    }

    public void setPropertyValue(int propIndex, Object value) {

        if (propIndex < m_IndexOffset) {
            super.setPropertyValue(propIndex, value);
            return;
        }

        try {
            // Any index at or above m_IndexOffset lands in the default branch. For example, if
            // TableSection had 20 properties, index 20 becomes local 0 and throws No such property
            // index: 0, which the catch wraps again.
            propIndex -= m_IndexOffset;
            switch (propIndex) {
                default:
                    throw new IllegalArgumentException("No such property index: " + propIndex + " in " + getClass());
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Error setting " + propIndex + " with " + value + "(" + (value == null ? null : value.getClass()) + ") : " + e);
        }

    }

    public Object getPropertyValue(Name name) {

        int index = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
        if (index < 0) return super.getPropertyValue(name);
        return getPropertyValue(index + m_IndexOffset);

    }

    public boolean isLocalPropertyValue(int propIndex) {
        return getLocalPropertyValue(propIndex) != null;
    }

    protected Object getLocalPropertyValue(int propIndex) {

        if (propIndex < m_IndexOffset)
            return super.getLocalPropertyValue(propIndex);

        // There is no case, so any index from m_IndexOffset upward throws.
        switch (propIndex - m_IndexOffset) {
            default:
                throw new IllegalArgumentException("No such property index " + propIndex + " in " + getClass());
        }

    }

    protected Object getDefaultPropertyValue(int propIndex) {

        if (propIndex < m_IndexOffset)
            return super.getDefaultPropertyValue(propIndex);

        // Valid indexes never get here; an index past the range returns null instead of throwing,
        // unlike getLocalPropertyValue.
        return null;

    }

    /**
     * Empty, so the static block's loop runs zero times and the name and type tables have length
     * 0.
     */
    private static String[] m_PropertyNameStrings = new String[] {
    };

    private static String[] m_PropertyTypeStrings = new String[] {
    };

    private static int          m_IndexOffset;
    private static Name[]         m_PropertyNames;
    private static PropertyType[] m_PropertyTypes;

    static {
        try {
            // The offset comes from TableSection, so this class's total count follows whatever
            // TableSection defines.
            m_IndexOffset = TableSection.getStaticPropertyCount();
            int count = m_PropertyNameStrings.length;
            m_PropertyNames = new Name[count];
            m_PropertyTypes = new PropertyType[count];

            for (int i = 0; i < count; i++) {
                m_PropertyNames[i] = BeanUtil.getName(m_PropertyNameStrings[i]);
                m_PropertyTypes[i] = BeanUtil.getType(m_PropertyTypeStrings[i]);
            }
        } catch (Throwable t) {
            logError("Error in property initialization", t);
        }
    }

    //
    // Modifier related
    //

    public static int getIndexOffset() {
        return m_IndexOffset;
    }

    //
    // Deep copy related
    //

    public TableBody deepCopy() {
        // TableSection's copyInto does all the copying; this class has no fields of its own to
        // add.
        TableBody copy = new TableBody();
        copyInto(copy);
        return copy;
    }

    protected void copyInto(TableBody copy) {
        super.copyInto(copy);
    }

}
