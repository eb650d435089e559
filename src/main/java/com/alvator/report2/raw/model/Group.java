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
 * Report group bean exposing six properties (field, sort order, header and footer visibility,
 * group-on and group data) through index-based property access. Group has no superclass
 * properties, so m_IndexOffset is never assigned and stays 0; property indices run 0 to 5.
 */
public class Group implements IBean, PropertyImplementor
{
    /** Our Log. */
    private static ElxLoggerJ m_Log = ElxLoggerJ.getLogger(Group.class);

    /**
     * <p>
     * {@inheritDoc}
     */
    public String getTagName() {
        return "group";
    }

    /**
     * <p>
     * This gets called after the document tree is fully loaded.
     * </p>
     */
    public void loaded() {
        // The flag is set before the header and footer are told, so they observe a loaded group if
        // they query it.
        m_IsLoaded = true;
        if (m_GroupHeader != null) {
            m_GroupHeader.loaded();
        }
        if (m_GroupFooter != null) {
            m_GroupFooter.loaded();
        }
    }

    /**
     * Dispose of the header and footer and release them.
     */
    public void dispose() {
        // Each part is disposed before the reference is cleared, so a second call does nothing.
        if (m_GroupHeader != null) {
            m_GroupHeader.dispose();
            m_GroupHeader = null;
        }
        if (m_GroupFooter != null) {
            m_GroupFooter.dispose();
            m_GroupFooter = null;
        }
    }

    /**
     * Copy the <i>attributes</i> of the receiver into the 
     * specified element.
     *
     * @param e
     * The element into which to copy our attributes.
     */
    public void copyAttrs(Element e) {
        // Only non-null fields are written; because every field starts with a non-null initial
        // value, all six attributes appear unless a setter or setPropertyValue stored null.
        if (m_Field != null) {
            e.setAttribute("field", m_Field);
        }
        if (m_SortOrder != null) {
            e.setAttribute("sort-order", m_SortOrder);
        }
        if (m_GroupHeaderVisible != null) {
            // Booleans are written as "Yes"/"No", not "true"/"false".
            e.setAttribute("group-header-visible", m_GroupHeaderVisible.booleanValue() ? "Yes" : "No");
        }
        if (m_GroupFooterVisible != null) {
            e.setAttribute("group-footer-visible", m_GroupFooterVisible.booleanValue() ? "Yes" : "No");
        }
        if (m_GroupOn != null) {
            e.setAttribute("group-on", m_GroupOn);
        }
        if (m_GroupData != null) {
            e.setAttribute("group-data", m_GroupData);
        }
    }

    /**
     * Make a new instance of our class which refers to the same
     * section as the original.
     *
     * @return
     * The new instance
     */
    public Object shallowCopy()
        throws InstantiationException, IllegalAccessException
    {
        // Needs a public no-argument constructor in any subclass; only the section is carried
        // over, so every property takes its field initializer and the header and footer are left
        // null.
        Group copy = (Group) getClass().newInstance();
        copy.m_Section = this.m_Section;
        return copy;
    }

    public GroupHeader getGroupHeader() {
        return m_GroupHeader;
    }

    public void setGroupHeader(GroupHeader m) {
        m_GroupHeader = m;
        // Rejects null with a NullPointerException, but only after m_GroupHeader has been
        // assigned, so the field ends up null.
        m_GroupHeader.setGroup(this);
    }

    public GroupFooter getGroupFooter() {
        return m_GroupFooter;
    }

    public void setGroupFooter(GroupFooter g) {
        m_GroupFooter = g;
        // Same ordering as setGroupHeader: a null footer is stored first, then the call throws.
        m_GroupFooter.setGroup(this);
    }

    public Section getSection() {
        return m_Section;
    }

    public void setSection(Section s) {
        m_Section = s;
    }
    
    /**
     * For all properties which do not have <i>local</i> values,
     * a local value is created with the <i>default</i> value
     * (even if that value is null).
     */
    public void cacheProperties() {
        // getDefaultPropertyValue always returns null here, so this only writes null back into
        // properties that are already null; it never changes state.
        for (int i = 0, cnt = getPropertyCount(); i < cnt; i++) {
            if (getLocalPropertyValue(i) == null) {
                setPropertyValue(i, getDefaultPropertyValue(i));
            }
        }
    }

    // <field>
    public String getField() {
        if (m_Field != null) return m_Field;
        // The index is m_IndexOffset + 0; the "+ 1 - 1" form maps the 1-based property number to
        // its 0-based slot. With the default always null, a null m_Field makes this return null.
        return (String) getDefaultPropertyValue(m_IndexOffset + 1 - 1);
    }
    public void setField(String f) {
        m_Field = f;
    }

    // <sort-order>
    public String getSortOrder() {
        if (m_SortOrder != null) return m_SortOrder;
        return (String) getDefaultPropertyValue(m_IndexOffset + 2 - 1);
    }
    public void setSortOrder(String s) {
        m_SortOrder = s;
    }

    // <group-header-visible>
    public boolean isGroupHeaderVisible() {
        Boolean val = m_GroupHeaderVisible;
        if (val == null) {
            // Default is always null here, so a null m_GroupHeaderVisible, reachable through
            // setGroupHeaderVisible(Boolean) or setPropertyValue, makes booleanValue throw a
            // NullPointerException.
            val = (Boolean) getDefaultPropertyValue(m_IndexOffset + 3 - 1);
        }
        return val.booleanValue();
    }

    public void setGroupHeaderVisible(boolean b) {
        m_GroupHeaderVisible = b; // auto-boxed
    }
    public void setGroupHeaderVisible(Boolean b) {
        m_GroupHeaderVisible = b;
    }

    // <group-footer-visible>
    public boolean isGroupFooterVisible() {
        Boolean val = m_GroupFooterVisible;
        if (val == null) {
            // Same as the header: a null field and null default throw a NullPointerException here.
            val = (Boolean) getDefaultPropertyValue(m_IndexOffset + 4 - 1);
        }
        return val.booleanValue();
    }

    public void setGroupFooterVisible(boolean b) {
        m_GroupFooterVisible = b; // auto-boxed
    }
    public void setGroupFooterVisible(Boolean b) {
        m_GroupFooterVisible = b;
    }

    // <group-on>
    public String getGroupOn() {
        if (m_GroupOn != null) return m_GroupOn;
        return (String) getDefaultPropertyValue(m_IndexOffset + 5 - 1);
    }
    public void setGroupOn(String g) {
        m_GroupOn = g;
    }

    // <group-data>
    public String getGroupData() {
        if (m_GroupData != null) return m_GroupData;
        return (String) getDefaultPropertyValue(m_IndexOffset + 6 - 1);
    }
    public void setGroupData(String g) {
        m_GroupData = g;
    }


    /**
     * {@inheritDoc}
     */
    public void getPropertyNames(Set<Name>names) {
        names.addAll(Arrays.asList(m_PropertyNames));
    }

    /**
     * {@inheritDoc}
     */
    public int getPropertyCount() {
        // Offset 0 plus six names gives 6; indices at or above this are rejected by the value
        // accessors.
        return m_IndexOffset + m_PropertyNameStrings.length;
    }
    public static int getStaticPropertyCount() {
        return m_IndexOffset + m_PropertyNameStrings.length;
    }

    /**
     * {@inheritDoc}
     */
    public int getPropertyIndex(String name) {
        int ndx = BeanUtil.indexOf(name, m_PropertyNameStrings);
        if (ndx < 0) {
            throw new IllegalArgumentException("Name: " + name + " not found in " + getClass().getName());
        }
        // Positions are relative to this class's arrays and are shifted by the offset to become
        // global indices.
        return ndx + m_IndexOffset;
    }

    /**
     * {@inheritDoc}
     */
    public Property getProperty(Name name) {
        int ndx = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
        if (ndx < 0) {
            throw new IllegalArgumentException("Name: " + name.getName() + " not found in " + getClass().getName());
        }
        ndx += m_IndexOffset;
        return new Property(this, ndx);
    }

    /**
     * {@inheritDoc}
     */
    public Name getPropertyName(int ndx) {
        // Indices out of range surface as ArrayIndexOutOfBoundsException, not
        // IllegalArgumentException.
        return m_PropertyNames[ndx - m_IndexOffset];
    }

    /**
     * {@inheritDoc}
     */
    public PropertyType getPropertyType(int ndx) {
        return m_PropertyTypes[ndx - m_IndexOffset];
    }

    /**
     * {@inheritDoc}
     */
    public void setPropertyValue(int ndx, Object value) {
        try {
            // The offset is subtracted before the try body switches, so the error message in the
            // catch shows the relative index.
            ndx -= m_IndexOffset;
            switch (ndx) {
                case 0:
                    m_Field = (String) value;
                    break;

                case 1:
                    m_SortOrder = (String) value;
                    break;

                case 2:
                    m_GroupHeaderVisible = (Boolean) value;
                    break;

                case 3:
                    m_GroupFooterVisible = (Boolean) value;
                    break;

                case 4:
                    m_GroupOn = (String) value;
                    break;

                case 5:
                    m_GroupData = (String) value;
                    break;

                default:
                    throw new IllegalArgumentException("No such property index: " + ndx + " in " + getClass());
            }
        }
        catch (Exception e) {
            // Every failure, including a ClassCastException from a wrongly typed value and the
            // unknown-index exception above, is rewrapped as IllegalArgumentException.
            throw new IllegalArgumentException("Error setting " + ndx + " with " + value + "(" + (value == null ? null : value.getClass()) + ") : " + e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public Object getPropertyValue(Name name) {
        int ndx = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
        // Unknown names yield null here, while getProperty and getPropertyIndex throw for the same
        // input.
        if (ndx < 0) return null;
        return getPropertyValue(m_IndexOffset + ndx);
    }

    /**
     * {@inheritDoc}
     */
    public Object getPropertyValue(int ndx) {
        Object val = getLocalPropertyValue(ndx);
        if (val == null) {
            val = getDefaultPropertyValue(ndx);
        }
        return val;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isLocalPropertyValue(int ndx) {
        return getLocalPropertyValue(ndx) != null;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isPropertyEditable(int ndx) {
        return true;
    }


    /**
     * Answer a local property value.  
     * <p>
     * This method does <b>not</b> check for an inherited value.
     * <p>
     * 
     * @param ndx
     * Index of the property
     * 
     * @return
     * Local property value
     */
    protected Object getLocalPropertyValue(int ndx) {
        switch (ndx - m_IndexOffset) {
            case 0:
                return m_Field;
            
            case 1:
                return m_SortOrder;
            
            case 2:
                return m_GroupHeaderVisible;
            
            case 3:
                return m_GroupFooterVisible;
            
            case 4:
                return m_GroupOn;
            
            case 5:
                return m_GroupData;
            
            default:
                throw new IllegalArgumentException("No such property index " + ndx + " in " + getClass());
        }
    }

    /**
     * Answer the default value of a property.
     * <p>
     * By default no value is returned.
     * <p>
     * 
     * @param ndx
     * Property index
     * 
     * @return
     * Property value
     */
    protected Object getDefaultPropertyValue(int ndx) {
        // Subclasses override this to supply defaults; the getters rely on it when a field is
        // null.
        return null;
    }


    // <field>
    protected String m_Field = "";
    // <sort-order>
    protected String m_SortOrder = "None";
    // <group-header-visible>
    protected Boolean m_GroupHeaderVisible = Boolean.TRUE;
    // <group-footer-visible>
    protected Boolean m_GroupFooterVisible = Boolean.TRUE;
    // <group-on>
    protected String m_GroupOn = "Each Value";
    // <group-data>
    protected String m_GroupData = "";

    /**
     * Order must match the setPropertyValue and getLocalPropertyValue switch cases and
     * m_PropertyTypeStrings entry by entry.
     */
    private static String[] m_PropertyNameStrings = {
        "Group.Field".intern(),
        "Group.SortOrder".intern(),
        "Group.GroupHeaderVisible".intern(),
        "Group.GroupFooterVisible".intern(),
        "Group.GroupOn".intern(),
        "Group.GroupData".intern(),
    };
    private static String[] m_PropertyTypeStrings = {
        "Choice.DataField",
        "Choice.Sort",
        "Boolean",
        "Boolean",
        "Choice.GroupOn",
        "String",
    };
    
    /** Contains the <i>group</i> header. */
    protected GroupHeader m_GroupHeader;
    /** Contains the <i>group</i> footer. */
    protected GroupFooter m_GroupFooter;

    /** Parent <i>section</i>. */
    protected transient Section m_Section;

    /** Default index offset. */
    private static int m_IndexOffset;
    /** ndx-th <i>Name</i>. */
    private static Name[] m_PropertyNames;
    /** ndx-th <i>PropertyType</i>. */
    private static PropertyType[] m_PropertyTypes;
    
    static {
        // A failure is only logged, so the class still loads, possibly with null or partly filled
        // name and type arrays.
        try {
            //
            // Create the property name and type arrays
            //
            int size = m_PropertyNameStrings.length;
            m_PropertyNames = new Name[size];
            m_PropertyTypes = new PropertyType[size];
            for (int i = 0; i < size; i++) {
                m_PropertyNames[i] = BeanUtil.getName(m_PropertyNameStrings[i]);
                m_PropertyTypes[i] = BeanUtil.getType(m_PropertyTypeStrings[i]);
            }
        }
        catch (Throwable e) {
            logError("Error in property initialization", e);
        }
    }



    
    /**
     * Answer the property name index offset.
     * 
     * @return
     * Property name index offset
     */
    public static int getIndexOffset() {
        return m_IndexOffset;
    }


    /**
     * Duplicate the <i>Group</i>.
     * 
     * @return
     * Deep copy of the <i>Group</i>
     */
    public Group deepCopy() {
        Group copy = new Group();
        copyInto(copy);
        return copy;
    }

    /**
     * Copy ourself into the <i>destination</i>.
     * 
     * @param copy
     * The <i>Group</i> to receive the replica
     */
    protected void copyInto(Group copy) {
        copy.m_Section = m_Section;
        copy.m_Field = m_Field;
        copy.m_SortOrder = m_SortOrder;
        copy.m_GroupHeaderVisible = m_GroupHeaderVisible;
        copy.m_GroupFooterVisible = m_GroupFooterVisible;
        copy.m_GroupOn = m_GroupOn;
        copy.m_GroupData = m_GroupData;
        
        if (m_GroupHeader != null) {
            copy.m_GroupHeader = m_GroupHeader.deepCopy();
            copy.m_GroupHeader.setGroup(copy);
        }
        if (m_GroupFooter != null) {
            copy.m_GroupFooter = m_GroupFooter.deepCopy();
            copy.m_GroupFooter.setGroup(copy);
        }
    }

    /**
     * Answer <i>true</i> if the <i>property</i> should
     * be hidden.
     * 
     * @param propertyName
     * Property name
     * 
     * @return
     * <i>true</i> if the <i>property</i> should not be visible to the user interface
     */
    public static boolean isHidden(String propertyName) {
        return false;
    }

    /**
     * Set to <i>true</i> when <code>loaded()</code> is called.
     */
    protected boolean m_IsLoaded;

    /**
     * Log an error message.
     * 
     * @param msg
     * The message
     */
    protected static void logError(String msg) {
        m_Log.error(msg);
    }

    /**
     * Log an error message with its cause.
     * 
     * @param msg
     * The message
     * @param e
     * The cause
     */
    protected static void logError(String msg, Throwable e) {
        m_Log.error(msg, e);
    }

    /**
     * Log an informational message.
     * 
     * @param msg
     * The message
     */
    protected static void logInfo(String msg) {
        m_Log.info(msg);
    }
}
