/*
 * Declares the table-header element of the raw report model as a table section that adds no
 * properties of its own and hides five inherited ones. Property access uses flat integer indices.
 * Indices below m_IndexOffset belong to the superclass chain and are forwarded to it. Indices at
 * or above it would address this class's own tables, which are empty, so getPropertyCount equals
 * the inherited count. Name lookups search the own name table first and fall back to super on a
 * miss.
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

/**
 * Table header section.
 */
public class TableHeader
extends TableSection
implements IBean, PropertyImplementor {
    /**
     * Answers true for exactly the five names that getPropertyNames removes, so the two lists must
     * be kept in step when a hidden property is added or dropped; every other name, including
     * unknown ones, yields false.
     */
    public static boolean isHidden(String methodName) {
        if (BeanUtil.methodMatches(methodName, "RawModelElement.LockHandles")) {
            return true;
        }
        if (BeanUtil.methodMatches(methodName, "RawModelElement.Fill")) {
            return true;
        }
        if (BeanUtil.methodMatches(methodName, "Common.Top")) {
            return true;
        }
        if (BeanUtil.methodMatches(methodName, "Common.Left")) {
            return true;
        }
        if (BeanUtil.methodMatches(methodName, "Common.Width")) {
            return true;
        }
        return false;
    }

    /** {@inheritDoc} */
    public String getTagName() { return "table-header"; }

    /** {@inheritDoc} */
    public void loaded() {
        super.loaded();
    }

    /** {@inheritDoc} */
    public void dispose() {
    }

    /** {@inheritDoc} */
    public void copyAttrs(Element e) {
        super.copyAttrs(e);
    }

    /** {@inheritDoc} */
    public Object shallowCopy() throws InstantiationException, IllegalAccessException {
        return super.shallowCopy();
    }

    /**
     * Fills every property that has no local value with its default value.
     */
    public void cacheProperties() {
        // The count includes inherited indices, and since this class declares none, every index
        // here is served by the superclass methods; a property is written only when its local
        // value is null, so values already set are not overwritten.
        int count = getPropertyCount();
        for (int i = 0; i < count; ++i) {
            if (getLocalPropertyValue(i) == null) {
                setPropertyValue(i, getDefaultPropertyValue(i));
            }
        }
    }
    /**
     * Get all the property names.
     * Subclasses may reorder or prune this list.
     */
    public void getPropertyNames(Set<Name> s) {
        s.addAll(Arrays.asList(m_PropertyNames));
        // The superclass call runs before the removals so that names it adds are removed too;
        // removing first would let them back in.
        super.getPropertyNames(s); // let superclasses prune
        // hide the handle-lock, fill and geometry properties
        s.remove(Name.apply("RawModelElement.LockHandles", ""));
        s.remove(Name.apply("RawModelElement.Fill", ""));
        s.remove(Name.apply("Common.Top", ""));
        s.remove(Name.apply("Common.Left", ""));
        s.remove(Name.apply("Common.Width", ""));
    }
    /**
     * Find out how many properties can be get or set.
     */
    public int getPropertyCount() {
        // With no own names this equals m_IndexOffset; for example, an offset of 12 gives 12 valid
        // indices, 0 through 11.
        return m_IndexOffset+m_PropertyNameStrings.length;
    }
    public static int getStaticPropertyCount() { // for subclass initialization
        return m_IndexOffset+m_PropertyNameStrings.length;
    }
    public int getPropertyIndex(String name) {
        int i = BeanUtil.indexOf(name, m_PropertyNameStrings);
        // The own table is empty, so every name misses here and is resolved by the superclass.
        if (i < 0) {
            return super.getPropertyIndex(name);
        }
        return i + m_IndexOffset;
    }
    public Property getProperty(Name name) {
        final int i = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
        if (i < 0) {
            return super.getProperty(name);
        }
        return new Property(this, i + m_IndexOffset);
    }
    
    public Name getPropertyName(int i) {
        if (i < m_IndexOffset) {
            return super.getPropertyName(i);
        }
        return m_PropertyNames[i-m_IndexOffset];
    }
    public PropertyType getPropertyType(int n) {
        if (n < m_IndexOffset) {
            return super.getPropertyType(n);
        }
        return m_PropertyTypes[n-m_IndexOffset];
    }
    public void setPropertyValue(int i, Object value) {
        if (i < m_IndexOffset) {
            super.setPropertyValue(i, value);
            return;
        }
        // Any index at or above the offset is past getPropertyCount, so the empty switch throws
        // and the catch rewraps it with the value and its class; i has already been reduced by the
        // offset, so the message shows the relative index.
        try {
            i -= m_IndexOffset;
            switch (i) {
            default:
                throw new IllegalArgumentException("No such property index: "+i+" in "+getClass());
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Error setting "+i+" with "+value+"("+(value == null ? null : value.getClass())+") : "+e);
        }
    }
    public Object getPropertyValue(Name n) {
        int i = BeanUtil.indexOf(n.getName(), m_PropertyNameStrings);
        if (i < 0) {
            return super.getPropertyValue(n);
        }
        return getPropertyValue(m_IndexOffset + i);
    }
    public boolean isLocalPropertyValue(int i) {
        return getLocalPropertyValue(i) != null;
    }
    protected Object getLocalPropertyValue(int i) {
        if (i < m_IndexOffset) {
            return super.getLocalPropertyValue(i);
        }
        // An index at or above the offset has no local slot and throws, while
        // getDefaultPropertyValue returns null for the same index.
        switch (i-m_IndexOffset) {
        default:
            throw new IllegalArgumentException("No such property index "+i+" in "+getClass());
        }
    }
    protected Object getDefaultPropertyValue(int i) {
        if (i < m_IndexOffset) {
            return super.getDefaultPropertyValue(i);
        }
        switch (i-m_IndexOffset) {
        default:
            return null;
        }
    }
    private static String[] m_PropertyNameStrings = new String[] {
    };
    private static String[] m_PropertyTypeStrings = new String[] {
    };
    /**
     * Number of indices used by the superclass chain; own properties would start at this index.
     */
    private static int m_IndexOffset;
    /**
     * Filled in the static block in the same order as the string tables, so position k describes
     * flat index m_IndexOffset + k.
     */
    private static Name[] m_PropertyNames;
    private static PropertyType[] m_PropertyTypes;
    static {
        try {
            // Reading TableSection's count makes this offset follow any property added higher in
            // the chain; if anything throws, the error is logged rather than propagated, and
            // fields not yet assigned keep their defaults.
            m_IndexOffset = TableSection.getStaticPropertyCount();
            int n = m_PropertyNameStrings.length;
            m_PropertyNames = new Name[n];
            m_PropertyTypes = new PropertyType[n];
            for (int i = 0; i < n; ++i) {
                m_PropertyNames[i] = BeanUtil.getName(m_PropertyNameStrings[i]);
                m_PropertyTypes[i] = BeanUtil.getType(m_PropertyTypeStrings[i]);
            }
        }catch(Throwable e){
            logError("Error in property initialization",e);
        }
    }
    public static int getIndexOffset() { return m_IndexOffset; }

    /**
     * Deep copy.
     */
    public TableHeader deepCopy()
    {
        // The new instance starts empty and copyInto walks up the chain so each class copies its
        // own state; TableHeader adds none.
        TableHeader copy = new TableHeader();
        copyInto(copy);
        return copy;
    }

    /**
     * Copy this into a deep copy.
     */
    protected void copyInto(TableHeader copy)
    {
        super.copyInto(copy);
    }
}
