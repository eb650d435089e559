/*
 * Forms the abstract base for table sections in the raw report model, placing them under
 * RectHolder and marking them growable and shrinkable. It uses the indexed property scheme shared
 * with its subclasses: inherited indices come first and are forwarded to super, and this class's
 * own name and type tables, both empty, would follow from m_IndexOffset. Its static
 * getStaticPropertyCount is what subclasses such as TableHeader read to compute their own offsets.
 * Deep copying is left to concrete subclasses, which call copyInto to chain state copying up the
 * hierarchy.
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
 * Table section.
 */
abstract
public class TableSection
extends RectHolder
implements IBean, PropertyImplementor {
    /**
     * Hides nothing at this level; TableHeader declares its own static version that hides five
     * names.
     */
    public static boolean isHidden(String methodName) {
        return false;
    }

    /** {@inheritDoc} */
    public String getTagName() { return "table-section"; }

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
     * Both report true for every table section unless a subclass overrides them.
     */
    public boolean isGrowable() { return true; }
    public boolean isShrinkable() { return true; }

    /**
     * Fills every property that has no local value with its default value.
     */
    public void cacheProperties() {
        // Walks every flat index, inherited ones included, and fills only those whose local value
        // is null with the default.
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
        // The own name array is empty, so only the superclass contributes names, and nothing is
        // removed at this level.
        s.addAll(Arrays.asList(m_PropertyNames));
        super.getPropertyNames(s); // let superclasses prune
    }
    /**
     * Find out how many properties can be get or set.
     */
    public int getPropertyCount() {
        return m_IndexOffset+m_PropertyNameStrings.length;
    }
    /**
     * Static so that a subclass's static initializer can read it before any instance exists; it
     * returns the same value as getPropertyCount.
     */
    public static int getStaticPropertyCount() { // for subclass initialization
        return m_IndexOffset+m_PropertyNameStrings.length;
    }
    public int getPropertyIndex(String name) {
        // A negative result from BeanUtil.indexOf is treated as a miss and forwarded up the chain.
        int i = BeanUtil.indexOf(name, m_PropertyNameStrings);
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
        // Subtracting the offset turns a flat index into a position in the own array; with an
        // empty array any index at or above the offset raises ArrayIndexOutOfBoundsException.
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
        // The switch has no cases, so every own index throws; the catch wraps that into another
        // IllegalArgumentException.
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
        // A hit is mapped back to a flat index and read through the index-based getter, so name
        // and index lookups agree.
        return getPropertyValue(m_IndexOffset + i);
    }
    public boolean isLocalPropertyValue(int i) {
        // A property counts as locally set only when its local value is non-null, so a stored null
        // reads as unset.
        return getLocalPropertyValue(i) != null;
    }
    protected Object getLocalPropertyValue(int i) {
        if (i < m_IndexOffset) {
            return super.getLocalPropertyValue(i);
        }
        switch (i-m_IndexOffset) {
        default:
            throw new IllegalArgumentException("No such property index "+i+" in "+getClass());
        }
    }
    protected Object getDefaultPropertyValue(int i) {
        if (i < m_IndexOffset) {
            return super.getDefaultPropertyValue(i);
        }
        // Own indices default to null rather than throwing, so cacheProperties would pass null to
        // setPropertyValue for them.
        switch (i-m_IndexOffset) {
        default:
            return null;
        }
    }
    /**
     * Parallel tables: entry k of each names and types flat index m_IndexOffset + k; both must
     * keep the same length, because the loop indexes the type table by the name table's length.
     */
    private static String[] m_PropertyNameStrings = new String[] {
    };
    private static String[] m_PropertyTypeStrings = new String[] {
    };
    private static int m_IndexOffset;
    private static Name[] m_PropertyNames;
    private static PropertyType[] m_PropertyTypes;
    static {
        try {
            // The offset is RectHolder's total, so a property added there shifts every index here
            // and in subclasses by one; a Throwable is logged, not rethrown, so class
            // initialization still completes.
            m_IndexOffset = RectHolder.getStaticPropertyCount();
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
    public abstract TableSection deepCopy();

    /**
     * Copy this into a deep copy.
     */
    protected void copyInto(TableSection copy)
    {
        // Has no own state to copy and only delegates to RectHolder.
        super.copyInto(copy);
    }
}
