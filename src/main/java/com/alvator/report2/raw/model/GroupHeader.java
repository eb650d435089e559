/*
 * Models a group header element of the raw report model, with two boolean properties,
 * repeat-section and keep-with-next, kept in an index-based property table placed after the
 * properties of TOCElementHolder. Each property is stored as a nullable Boolean, where null means
 * no local value. A getter that finds null falls back to getDefaultPropertyValue, which tries the
 * element's own style, then an inherited parent value, then the resource provider's default style,
 * and finally DefaultStyle. The owning Group and the header and repeat counters are transient
 * state that both copy methods carry across.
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

public class GroupHeader extends TOCElementHolder implements IBean, PropertyImplementor
{
    /**
     * Reports a method as hidden when it matches the inherited Fill property. getPropertyNames
     * removes the same name, so it is not offered for this element.
     */
    public static boolean isHidden(String method)
    {
        if(BeanUtil.methodMatches(method, "RawModelElement.Fill"))
            return true;

        return false;
    }

    public String getTagName()
    {
        return "group-header";
    }

    public void loaded()
    {
        super.loaded();
    }

    public void dispose()
    {
    }

    /**
     * Writes only locally set properties, as Yes or No, so values that come from styles are not
     * written. The superclass then adds its own attributes.
     */
    public void copyAttrs(Element elem)
    {
        if(m_RepeatSection != null)
            elem.setAttribute("repeat", m_RepeatSection.booleanValue() ? "Yes" : "No");

        if(m_KeepWithNext != null)
            elem.setAttribute("keep-with-next", m_KeepWithNext.booleanValue() ? "Yes" : "No");

        elem.setAttribute("", Integer.toString(m_HeaderNo));
        elem.setAttribute("", Integer.toString(m_RepeatNo));

        super.copyAttrs(elem);
    }

    /**
     * On top of the superclass copy, carries over the transient group link and counters. The Group
     * object is shared by reference, not copied.
     */
    public Object shallowCopy()
        throws InstantiationException, IllegalAccessException
    {
        GroupHeader b = (GroupHeader)super.shallowCopy();
        b.m_Group = m_Group;
        b.m_HeaderNo = m_HeaderNo;
        b.m_RepeatNo = m_RepeatNo;

        return b;
    }

    /**
     * Delegates to the owning group, so a header not yet attached to a group has no section.
     */
    public Section getSection()
    {
        if(m_Group != null)
            return m_Group.getSection();

        return null;
    }

    public Group getGroup()
    {
        return m_Group;
    }

    public void setGroup(Group group)
    {
        m_Group = group;
    }

    public int getHeaderNo()
    {
        return m_HeaderNo;
    }

    public void setHeaderNo(int headerNo)
    {
        m_HeaderNo = headerNo;
    }

    public int getRepeatNo()
    {
        return m_RepeatNo;
    }

    public void setRepeatNo(int repeatNo)
    {
        m_RepeatNo = repeatNo;
    }

	
    /**
     * Replaces every property that has no local value, inherited ones included, with its resolved
     * default, so later reads no longer depend on styles or parents. Properties that already have
     * a local value keep it.
     */
    public void cacheProperties() {
    	int m_PropertyCount = this.getPropertyCount();
    	for(int i = 0; i < m_PropertyCount; i++)
    	{
    	    if(this.getLocalPropertyValue(i)==null)
    	    {
    	        this.setPropertyValue(i, this.getDefaultPropertyValue(i));	
    	    }
    	}
    }

    /*
     * Property accessors
     */

	
    public boolean isRepeatSection()
    {
        // A null field means not set locally. Index 0 plus the offset is this property's slot in
        // the combined table, so the default lookup resolves the repeat-section name.
        Boolean property = m_RepeatSection;
        if(property == null)
            property = (Boolean)getDefaultPropertyValue(                0 + m_IndexOffset);

        return property.booleanValue();
    }

    public void setRepeatSection(boolean value)
    {
        m_RepeatSection = value ? Boolean.TRUE : Boolean.FALSE;
    }

    public void setRepeatSection(Boolean value)
    {
        m_RepeatSection = value;
    }

	
    public boolean isKeepWithNext()
    {
        Boolean property = m_KeepWithNext;
        // Slot 1 past the offset is the keep-with-next entry.
        if(property == null)
            property = (Boolean)getDefaultPropertyValue(                1 + m_IndexOffset);

        return property.booleanValue();
    }

    public void setKeepWithNext(boolean value)
    {
        m_KeepWithNext = value ? Boolean.TRUE : Boolean.FALSE;
    }

    public void setKeepWithNext(Boolean value)
    {
        m_KeepWithNext = value;
    }



    /**
     * Adds this class's names first, then the superclass names, then strips the Fill name that
     * isHidden also hides. The removal runs last so it also drops that name if the superclass call
     * added it.
     */
    public void getPropertyNames(java.util.Set<Name> names)
    {
        names.addAll(java.util.Arrays.asList(m_PropertyNames));
        super.getPropertyNames(names);
	    names.remove(Name.apply("RawModelElement.Fill", ""));
	}

    /**
     * Gives the combined count. With, say, 10 inherited properties the count is 12, and this class
     * owns indices 10 and 11.
     */
    public int getPropertyCount()
    {
        return m_IndexOffset + m_PropertyNameStrings.length; 
    }

    public static int getStaticPropertyCount()
    {
        return m_IndexOffset + m_PropertyNameStrings.length; 
    }
    
    /**
     * Local names map to their array position plus the offset. Unknown names go to the superclass,
     * which owns the lower indices.
     */
    public int getPropertyIndex(String propertyName)
    {
        int i = BeanUtil.indexOf(propertyName, m_PropertyNameStrings);
        if(i < 0)
            return super.getPropertyIndex(propertyName);

        return i + m_IndexOffset;
    }

    public Property getProperty(Name propertyName)
    {
        int i = BeanUtil.indexOf(propertyName.getName(), m_PropertyNameStrings);
        if(i < 0)
            return super.getProperty(propertyName);
            
        i += m_IndexOffset;

        return new Property(this, i);
    }    

    public Name getPropertyName(int index)
    {
        if(index < m_IndexOffset)
            return super.getPropertyName(index);

        return m_PropertyNames[index - m_IndexOffset];
    }    

    public PropertyType getPropertyType(int index)
    {
        if(index < m_IndexOffset)
            return super.getPropertyType(index);

        return m_PropertyTypes[index - m_IndexOffset];
    }    

    /**
     * Indices below the offset belong to the superclass. A value of the wrong type fails the cast;
     * the catch rewraps both that error and the unknown-index error as IllegalArgumentException,
     * and the message shows the index already reduced by the offset.
     */
    public void setPropertyValue(int index, Object value)
    {
        if(index < m_IndexOffset)
            super.setPropertyValue(index, value);
        else
        {
            try
            {
            	index -= m_IndexOffset;
	            switch(index)
	            {
                	case  0: m_RepeatSection = (Boolean)value; break;
                	case  1: m_KeepWithNext = (Boolean)value; break;
                    default: throw new IllegalArgumentException("No such property index: " + index + " in " + getClass());
	            }
            }
            catch(Exception x) { throw new IllegalArgumentException("Error setting " + index + " with " + value + "(" + (value == null ? null : value.getClass()) + ") : " + x); }
        }
    }

    public Object getPropertyValue(Name propertyName)
    {
        int i = BeanUtil.indexOf(propertyName.getName(), m_PropertyNameStrings);
        if(i < 0)
            return super.getPropertyValue(propertyName);
            
        return getPropertyValue(i + m_IndexOffset);
    }

    public boolean isLocalPropertyValue(int index)
    {
        return getLocalPropertyValue(index) != null;
    }

    /**
     * Returns the raw field, which is null when nothing is set locally; isLocalPropertyValue
     * relies on that.
     */
    protected Object getLocalPropertyValue(int index)
    {
        if(index < m_IndexOffset)
            return super.getLocalPropertyValue(index);

        switch(index - m_IndexOffset)
        {
    	    case  0: return m_RepeatSection;
    	    case  1: return m_KeepWithNext;

            default: throw new IllegalArgumentException("No such property index " + index + " in " + getClass());
        }
    }

    /**
     * Resolves an unset value in a fixed order and stops at the first non-null result. It tries
     * the element's own style, then the parent element's value if StyleManager marks the name as
     * inherited, then the resource provider's style named by getDefaultStyle, then the current
     * DefaultStyle.
     */
    protected Object getDefaultPropertyValue(int index)
    {
        if(index < m_IndexOffset)
            return super.getDefaultPropertyValue(index);

        Object defValue = null;
        Name name = m_PropertyNames[index - m_IndexOffset];
        if(m_Style != null)
            defValue = m_Style.getValue(name);

        if(defValue == null && StyleManager.isInherited(name))
        {
            IStyledElement parent = getParentStyledElement();
            if(parent != null)
                defValue = parent.getPropertyValue(name);
        }

        if(defValue == null)
        {
            IResourceProvider stylist = getResourceProvider();
            if(stylist != null)
            {
                IStyle style = stylist.getStyle(getDefaultStyle());
                if(style != null)
                    defValue = style.getValue(name);
            }
        }
        
        if(defValue == null)
            defValue = DefaultStyle.current().getValue(name);

        return defValue;
    }

    /**
     * Fills the name and type arrays that the next static block reads, pairing names and types by
     * position. Static blocks run in textual order, so this one must stay first.
     */
    static 
    {
		m_PropertyNameStrings = new String[] {
			"GroupHeader.RepeatSection" .intern (),
			"Common.KeepWithNext" .intern (),
        };

		m_PropertyTypeStrings = new String[] {
			"Boolean", "Boolean"};
    }

	private static String[] m_PropertyNameStrings;
    private static String[] m_PropertyTypeStrings;
    private static int m_IndexOffset;
    private static Name[] m_PropertyNames;
    private static PropertyType[] m_PropertyTypes;

    static
    {
        try 
        {
            // The offset is the superclass's full count, so this class's slots start right after
            // the inherited ones.
            m_IndexOffset = TOCElementHolder.getStaticPropertyCount();
            int count = m_PropertyNameStrings.length;
            m_PropertyNames = new Name[count];
            m_PropertyTypes = new PropertyType[count];
            for(int ii = 0; ii < count; ii++)
            {
                m_PropertyNames[ii] = BeanUtil.getName(m_PropertyNameStrings[ii]);
                m_PropertyTypes[ii] = BeanUtil.getType(m_PropertyTypeStrings[ii]);
            }
                
        }
        catch (Throwable x) { logError("Error in property initialization", x); }
    }
    
    public static int getIndexOffset() { return m_IndexOffset; }

    /*
     * Members
     */

	protected Boolean m_RepeatSection;
	protected Boolean m_KeepWithNext;

    /**
     * Runtime links, marked transient so Java serialization excludes them.
     */
    protected transient Group m_Group;
    protected transient int m_HeaderNo;
    protected transient int m_RepeatNo;

    /**
     * Creates a deep copy of this object.
     */
     
    public GroupHeader deepCopy()
    {
        // Builds a new instance and copies every field, including local property values. The group
        // is still shared by reference.
        GroupHeader copy = new GroupHeader();
        copyInto(copy);
        return copy;
    }

    protected void copyInto(GroupHeader b)
    {
        super.copyInto(b);
        b.m_RepeatSection = m_RepeatSection;
        b.m_KeepWithNext = m_KeepWithNext;
        b.m_Group = m_Group;
        b.m_HeaderNo = m_HeaderNo;
        b.m_RepeatNo = m_RepeatNo;
	}
}
