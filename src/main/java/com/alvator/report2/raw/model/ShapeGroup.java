/*
 * A shape-group bean that adds no properties of its own on top of RectHolder. Its name and type
 * arrays are empty, and m_IndexOffset is taken from RectHolder's static count, so every valid
 * property index is below the offset. Each index-based and name-based accessor therefore hands the
 * call to the superclass, and any index at or above the offset throws. Its tag is "shape-group".
 * deepCopy relies on RectHolder's copyInto for all state.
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

public class ShapeGroup extends RectHolder implements IBean, PropertyImplementor {

    public static boolean isHidden(String propertyName) {
        
        return false;
    }
    
    public String getTagName() { 
        
        return "shape-group";
    }
    
    public void loaded() { 

        super.loaded();
        
        
        
    }

    /**
     * Empty, and it does not call the superclass dispose.
     */
    public void dispose() {
        
    }

    public void copyAttrs(Element el) 
    {
        super.copyAttrs(el);
        

    }

    public Object shallowCopy() throws InstantiationException, IllegalAccessException 
    { 
        
        return super.shallowCopy();
    }

    /**
     * Every index in the loop is below m_IndexOffset, so each read and write is handled by
     * RectHolder's implementations.
     */
    public void cacheProperties() {
        
        
        final int count = getPropertyCount();
        for(int i=0; i < count; i++) {
            if (getLocalPropertyValue(i) == null) setPropertyValue(i, getDefaultPropertyValue(i));
        }
        
    }
    
    /**
     * Empty, so this class has no properties and its index range holds no entries.
     */
    private static String[] m_PropertyNameStrings = { 
        
         
        
    };

    private static String[] m_PropertyTypeStrings = { 
        
        
        
    };

    private static int m_IndexOffset = 0;
    
    private static Name[] m_PropertyNames; 
    private static PropertyType[] m_PropertyTypes;
    
    static {
        
        try {
            
            // Places this class's indexes after RectHolder's. If RectHolder reports 5, indexes 0
            // to 4 are inherited and getPropertyCount returns 5.
            m_IndexOffset = RectHolder.getStaticPropertyCount();
            
            int count = m_PropertyNameStrings.length;
            m_PropertyNames = new Name[count];
            m_PropertyTypes = new PropertyType[count];

            for(int i=0; i < count; i++) {

                m_PropertyNames[i] = BeanUtil.getName(m_PropertyNameStrings[i]);
                m_PropertyTypes[i] = BeanUtil.getType(m_PropertyTypeStrings[i]);

            }

        }
        catch (Throwable t) {
            
            logError("Error in property initialization", t);
            
        }
 
    }

    /**
     * Adds the empty local set, then every name from RectHolder.
     */
    public void getPropertyNames(Set<Name> result) {
        
        result.addAll(Arrays.asList(m_PropertyNames));
        super.getPropertyNames(result);
        
    }

    public int getPropertyCount() { 
        
        return m_IndexOffset + m_PropertyNameStrings.length;
        
    }

    public static int getStaticPropertyCount() { 
        
        return m_IndexOffset + m_PropertyNameStrings.length;
        
    }

    /**
     * The local lookup always misses, so every name is resolved, or rejected, by the superclass.
     */
    public int getPropertyIndex(String name) {
        
        int idx = BeanUtil.indexOf(name, m_PropertyNameStrings);
        if (idx < 0) return super.getPropertyIndex(name);
        return idx + m_IndexOffset;
        
    }

    public Property getProperty(Name name) {
        
        int idx = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
        if (idx < 0) return super.getProperty(name);
        idx += m_IndexOffset;
        return new Property(this, idx);
        
    }

    public Name getPropertyName(int idx) {

        // Indexes below the offset belong to RectHolder; with no local properties, any other index
        // overruns the empty array.
        if (idx < m_IndexOffset) return super.getPropertyName(idx);
        return m_PropertyNames[idx - m_IndexOffset];
        
    }

    public PropertyType getPropertyType(int idx) { 

        if (idx < m_IndexOffset) return super.getPropertyType(idx);
        return m_PropertyTypes[idx - m_IndexOffset];
        
    }

    public void setPropertyValue(int idx, Object val) 
    { 
        
        // Every valid index takes this branch; anything else reaches the default case, and that
        // exception is wrapped once more by the catch.
        if (idx < m_IndexOffset) {
            super.setPropertyValue(idx, val);
            return;
        }

        try {
            
            
            idx -= m_IndexOffset;
            
            
            switch(idx) {
    
                
                default:
                    throw new IllegalArgumentException(
                        "No such property index: " + idx + " in " + getClass()
                    );
    
            }
            
        } catch (Exception e) {
            throw new IllegalArgumentException("Error setting " + idx + " with " + val + "(" + (val == null ? null : val.getClass()) + ") : " + e);
        }
        
    }
    
    public Object getPropertyValue(Name name) 
    { 
        
        int idx = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
        // An unknown name never matches locally, so the superclass decides the result.
        if (idx < 0) return super.getPropertyValue(name);
        return getPropertyValue(m_IndexOffset + idx);
        
    }

    
    public boolean isLocalPropertyValue(int idx) {
        return getLocalPropertyValue(idx) != null;
    }
    
    
    
    /**
     * Indexes below the offset go to RectHolder; every other index throws, since the switch has
     * only a default case.
     */
    protected Object getLocalPropertyValue(int idx) {
        
        if (idx < m_IndexOffset) return super.getLocalPropertyValue(idx);
        
            
            switch(idx - m_IndexOffset) {
    
                default:
                    throw new IllegalArgumentException("No such property index " + idx + " in " + getClass());
                    
            }
        }
    
    /**
     * Inherited indexes use RectHolder's defaults; others yield null.
     */
    protected Object getDefaultPropertyValue(int idx) {
        
        if (idx < m_IndexOffset) return super.getDefaultPropertyValue(idx);
        return null;

        
    }
    
    
    public static int getIndexOffset() { return m_IndexOffset; }
    
    /**
     * Makes a new ShapeGroup and passes it to copyInto, so only the state RectHolder copies
     * reaches the clone.
     */
    public ShapeGroup deepCopy() {
        
        ShapeGroup result = new ShapeGroup();
        copyInto(result);
        return result;
    }
    
    protected void copyInto(ShapeGroup clone) {
        
        super.copyInto(clone);
        
        
        
    }
        
    
}
