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
 * Group footer chunk that adds one property, keep-with-next, after those inherited from Chunk.
 * Indices below m_IndexOffset are delegated to the superclass.
 */
public class GroupFooter extends Chunk implements IBean, PropertyImplementor
{
    /**
     * <p>
     * {@inheritDoc}
     */
    public String getTagName() {
        return "group-footer";
    }

    /**
     * <p>
     * This gets called after the document tree is fully loaded.
     * </p>
     */
    public void loaded() {
        super.loaded();
    }

    public void dispose() {
    }

    /**
     * Copy the <i>attributes</i> of the receiver into the 
     * specified element.
     *
     * @param e
     * The element into which to copy our attributes.
     */
    public void copyAttrs(Element e) {
        if (m_KeepWithNext != null) {
            e.setAttribute("keep-with-next", m_KeepWithNext.booleanValue() ? "Yes" : "No");
        }
        // Written on every call, unlike keep-with-next, which is skipped when null.
        e.setAttribute("table-of-contents", m_TableOfContents ? "Yes" : "No");
        // The footer number is stored under an empty attribute name.
        e.setAttribute("", Integer.toString(m_FooterNo));
        // Own attributes are set first, so the superclass may overwrite any it shares.
        super.copyAttrs(e);
    }

    /**
     * Make a shallow copy which refers to the same group and carries
     * the same table of contents flag and footer number.
     *
     * @return
     * The copy
     */
    public Object shallowCopy()
        throws InstantiationException, IllegalAccessException
    {
        GroupFooter copy = (GroupFooter) super.shallowCopy();
        copy.m_Group = this.m_Group;
        copy.m_TableOfContents = this.m_TableOfContents;
        copy.m_FooterNo = this.m_FooterNo;
        return copy;
    }

    /**
     * Answer the section of the enclosing group, or null if there is no group.
     */
    public Section getSection() {
        if (m_Group != null) {
            return m_Group.getSection();
        }
        return null;
    }

    public Group getGroup() {
        return m_Group;
    }

    public void setGroup(Group g) {
        m_Group = g;
    }

    public boolean isTableOfContents() {
        return m_TableOfContents;
    }

    public void setTableOfContents(boolean b) {
        m_TableOfContents = b;
    }

    public int getFooterNo() {
        return m_FooterNo;
    }

    public void setFooterNo(int no) {
        m_FooterNo = no;
    }
    
    /**
     * For all properties which do not have <i>local</i> values,
     * a local value is created with the <i>default</i> value
     * (even if that value is null).
     */
    @Override
    public void cacheProperties() {
        // Unlike Group, defaults here come from the style chain, so this pins resolved style
        // values into local fields, including inherited Chunk properties.
        for (int i = 0, cnt = getPropertyCount(); i < cnt; i++) {
            if (getLocalPropertyValue(i) == null) {
                setPropertyValue(i, getDefaultPropertyValue(i));
            }
        }
    }

    // <keep-with-next>
    public boolean isKeepWithNext() {
        Boolean val = m_KeepWithNext;
        if (val == null) {
            // A null local value falls back to the style chain; if every level returns null,
            // booleanValue throws a NullPointerException.
            val = (Boolean) getDefaultPropertyValue(m_IndexOffset + 1 - 1);
        }
        return val.booleanValue();
    }

    public void setKeepWithNext(boolean b) {
        m_KeepWithNext = b; // auto-boxed
    }
    public void setKeepWithNext(Boolean b) {
        m_KeepWithNext = b;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void getPropertyNames(Set<Name>names) {
        names.addAll(Arrays.asList(m_PropertyNames));
        super.getPropertyNames(names);
        // Fill is inherited from Chunk but removed from the exposed names, matching isHidden.
        names.remove(Name.apply("RawModelElement.Fill",""));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPropertyCount() {
        // Total count includes all of Chunk's properties, since the offset equals Chunk's static
        // count.
        return m_IndexOffset + m_PropertyNameStrings.length;
    }
    public static int getStaticPropertyCount() {
        return m_IndexOffset + m_PropertyNameStrings.length;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPropertyIndex(String name) {
        int ndx = BeanUtil.indexOf(name, m_PropertyNameStrings);
        if (ndx < 0) {
            // Names not found locally are resolved by the superclass, so they keep their Chunk
            // indices.
            return super.getPropertyIndex(name);
        }
        return ndx + m_IndexOffset;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Property getProperty(Name name) {
        int ndx = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
        if (ndx < 0) {
            return super.getProperty(name);
        }
        ndx += m_IndexOffset;
        return new Property(this, ndx);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Name getPropertyName(int ndx) {
        if (ndx < m_IndexOffset) {
            return super.getPropertyName(ndx);
        }
        return m_PropertyNames[ndx - m_IndexOffset];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PropertyType getPropertyType(int ndx) {
        if (ndx < m_IndexOffset) {
            return super.getPropertyType(ndx);
        }
        return m_PropertyTypes[ndx - m_IndexOffset];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPropertyValue(int ndx, Object value) {
        if (ndx < m_IndexOffset) {
            super.setPropertyValue(ndx, value);
        }
        else {
            try {
                ndx -= m_IndexOffset;
                switch (ndx) {
                    case 0:
                        m_KeepWithNext = (Boolean) value;
                        break;

                    default:
                        throw new IllegalArgumentException("No such property index: " + ndx + " in " + getClass());
                }
            }
            catch (Exception e) {
                throw new IllegalArgumentException("Error setting " + ndx + " with " + value + "(" + (value == null ? null : value.getClass()) + ") : " + e);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getPropertyValue(Name name) {
        int ndx = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
        if (ndx < 0) {
            return super.getPropertyValue(name);
        }
        return getPropertyValue(m_IndexOffset + ndx);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isLocalPropertyValue(int ndx) {
        // True only when the field is non-null; a value supplied by the style does not count.
        return getLocalPropertyValue(ndx) != null;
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
        if (ndx < m_IndexOffset) {
            return super.getLocalPropertyValue(ndx);
        }
        switch (ndx - m_IndexOffset) {
            case 0:
                return m_KeepWithNext;
            
            default:
                throw new IllegalArgumentException("No such property index " + ndx + " in " + getClass());
        }
    }

    /**
     * Answer the default value of a property.
     * <p>
     * The value is looked up in our own style, then (for inherited properties)
     * in the parent styled element, then in the resource provider's default
     * style, and finally in the current default style.
     * <p>
     * 
     * @param ndx
     * Property index
     * 
     * @return
     * Property value
     */
    protected Object getDefaultPropertyValue(int ndx) {
        if (ndx < m_IndexOffset) {
            return super.getDefaultPropertyValue(ndx);
        }
        Object val = null;
        // Resolution order: own style, the parent element if the property is inherited, the
        // resource provider's default style, then the global current default. The first non-null
        // value wins.
        Name name = m_PropertyNames[ndx - m_IndexOffset];
        if (m_Style != null) {
            val = m_Style.getValue(name);
        }
        if (val == null && StyleManager.isInherited(name)) {
            IStyledElement parent = getParentStyledElement();
            if (parent != null) {
                val = parent.getPropertyValue(name);
            }
        }
        if (val == null) {
            IResourceProvider rp = getResourceProvider();
            if (rp != null) {
                IStyle style = rp.getStyle(getDefaultStyle());
                if (style != null) {
                    val = style.getValue(name);
                }
            }
        }
        if (val == null) {
            val = DefaultStyle.current().getValue(name);
        }
        return val;
    }


    // <keep-with-next>
    protected Boolean m_KeepWithNext;

    private static String[] m_PropertyNameStrings = {
        "Common.KeepWithNext".intern(),
    };
    private static String[] m_PropertyTypeStrings = {
        "Boolean",
    };
    
    /** Enclosing <i>group</i>. */
    protected transient Group m_Group;
    /** Table of contents flag. */
    protected boolean m_TableOfContents;
    /** Footer number. */
    protected transient int m_FooterNo;

    /** Default index offset. */
    private static int m_IndexOffset;
    /** ndx-th <i>Name</i>. */
    private static Name[] m_PropertyNames;
    /** ndx-th <i>PropertyType</i>. */
    private static PropertyType[] m_PropertyTypes;
    
    static {
        try {
            // Our indices start right after Chunk's. With a Chunk count of, say, 10,
            // keep-with-next is index 10. If this throws, the offset stays 0 and local indices
            // overlap Chunk's.
            m_IndexOffset = Chunk.getStaticPropertyCount();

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
     * Duplicate the <i>GroupFooter</i>.
     * 
     * @return
     * Deep copy of the <i>GroupFooter</i>
     */
    @Override
    public GroupFooter deepCopy() {
        GroupFooter copy = new GroupFooter();
        copyInto(copy);
        return copy;
    }

    /**
     * Copy ourself into the <i>destination</i>.
     * 
     * @param copy
     * The <i>GroupFooter</i> to receive the replica
     */
    protected void copyInto(GroupFooter copy) {
        super.copyInto(copy);
        copy.m_KeepWithNext = this.m_KeepWithNext;
        
        // The copy shares the same group reference; the group is not itself copied.
        copy.m_Group = this.m_Group;
        copy.m_TableOfContents = this.m_TableOfContents;
        copy.m_FooterNo = this.m_FooterNo;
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
        // Hides the Fill property from the user interface, consistent with its removal in
        // getPropertyNames.
        if (BeanUtil.methodMatches(propertyName, "RawModelElement.Fill")) return true;
        return false;
    }

}
