/*
 * Models an image element in the raw report model, holding seven properties (a control source plus
 * string values) in an index table after RawElement's, along with a script and a cached
 * java.awt.Image. A property read returns the local field if set. Otherwise it tries the element
 * style, then an inherited parent value, then the resource provider's default style, then
 * DefaultStyle. Changing the control source, through the setter or by index, drops the cached
 * image and clears the load-error flag. loaded, dispose and deepCopy pass on to the control source
 * and script.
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

/**
 * Image element.
 */
public class Image extends RawElement implements IBean, PropertyImplementor, ICachedImageHolder
{
    /**
     * Hides the inherited Growable and Shrinkable properties; getPropertyNames drops the same two
     * names.
     */
    public static boolean isHidden(String method)
    {
    	if(BeanUtil.methodMatches(method, "RawElement.Growable"))
    		return true;

    	if(BeanUtil.methodMatches(method, "RawElement.Shrinkable"))
    		return true;

        return false;
    }

    public String getTagName()
    {
        return "image";
    }

    /**
     * After the superclass finishes loading, notifies the control source and script, skipping
     * either one when it is absent.
     */
    public void loaded()
    {
        super.loaded();

        if(m_ControlSource != null)
            m_ControlSource.loaded();

        if(m_Script != null)
            m_Script.loaded();
    }

    /**
     * Flushes the cached image, then disposes and clears the control source and script. Each field
     * is nulled, so a second call finds nothing left to release.
     */
    public void dispose()
    {
        if(m_Image != null)
        {
            m_Image.flush();
            m_Image = null;
        }

        if(m_ControlSource != null)
        {
            m_ControlSource.dispose();
            m_ControlSource = null;
        }

        if(m_Script != null)
        {
            m_Script.dispose();
            m_Script = null;
        }
    }

    /**
     * Writes only locally set properties, so style-derived values stay out. The control source and
     * script are not written here.
     */
    public void copyAttrs(Element elem)
    {
        if(m_URL != null)
            elem.setAttribute("url", m_URL);
    
        if(m_URLDescription != null)
            elem.setAttribute("url-description", m_URLDescription);
    
        if(m_URLTarget != null)
            elem.setAttribute("url-target", m_URLTarget);
    
        if(m_SizeMode != null)
            elem.setAttribute("size-mode", m_SizeMode);
    
        if(m_HorizontalAlign != null)
            elem.setAttribute("horizontal-align", m_HorizontalAlign);
    
        if(m_VerticalAlign != null)
            elem.setAttribute("vertical-align", m_VerticalAlign);

        elem.setAttribute("", m_LoadError ? "Yes" : "No");

        super.copyAttrs(elem);
    }

    /**
     * On top of the superclass copy, shares the cached image object and copies the load-error
     * flag.
     */
    public Object shallowCopy()
        throws InstantiationException, IllegalAccessException
    {
        Image b = (Image)super.shallowCopy();
        b.m_Image = m_Image;
        b.m_LoadError = m_LoadError;

        return b;
    }

    public Script getScript()
    {
        return m_Script;
    }

    public void setScript(Script script)
    {
        m_Script = script;
    }

    /**
     * Returns the cached image, which stays null until something sets it and is reset by any
     * change of control source.
     */
    public java.awt.Image getImage()
    {
        return m_Image;
    }

    public void setImage(java.awt.Image img)
    {
        m_Image = img;
    }

    public boolean isLoadError()
    {
        return m_LoadError;
    }

    public void setLoadError(boolean val)
    {
        m_LoadError = val;
    }

	
    /**
     * Fills in every unset property with its resolved default, so later reads no longer depend on
     * style lookups.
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

	
    public ControlSource getControlSource()
    {
        // Falls back to the style chain when no control source is set locally. Index 0 past the
        // offset is the control-source slot.
        ControlSource property = m_ControlSource;
        if(property == null)
            property = (ControlSource)getDefaultPropertyValue(                0 + m_IndexOffset);

        return property;
    }

    /**
     * Clearing the cache forces a fresh load for the new source; otherwise getImage would still
     * return the picture from the old source.
     */
    public void setControlSource(ControlSource value)
    {
        m_ControlSource = value;

        m_Image = null;
        m_LoadError = false;
    }

	
    public String getURL()
    {
        String property = m_URL;
        if(property == null)
            property = (String)getDefaultPropertyValue(                1 + m_IndexOffset);

        return property;
    }

    /**
     * Trims surrounding whitespace, so "  a.png " is stored as "a.png". A null value is stored as
     * null.
     */
    public void setURL(String value)
    {
		m_URL = value;
    
        // Remove whitespaces from around the URL
        if(m_URL != null)
			m_URL = m_URL.trim();
    }

	
    public String getURLDescription()
    {
        String property = m_URLDescription;
        if(property == null)
            property = (String)getDefaultPropertyValue(                2 + m_IndexOffset);

        return property;
    }

    public void setURLDescription(String value)
    {
        m_URLDescription = value;
    }

	
    public String getURLTarget()
    {
        String property = m_URLTarget;
        if(property == null)
            property = (String)getDefaultPropertyValue(                3 + m_IndexOffset);

        return property;
    }

    public void setURLTarget(String value)
    {
        m_URLTarget = value;
    }

	
    public String getSizeMode()
    {
        String property = m_SizeMode;
        if(property == null)
            property = (String)getDefaultPropertyValue(                4 + m_IndexOffset);

        return property;
    }

    public void setSizeMode(String value)
    {
        m_SizeMode = value;
    }

	
    public String getHorizontalAlign()
    {
        String property = m_HorizontalAlign;
        if(property == null)
            property = (String)getDefaultPropertyValue(                5 + m_IndexOffset);

        return property;
    }

    public void setHorizontalAlign(String value)
    {
        m_HorizontalAlign = value;
    }

	
    public String getVerticalAlign()
    {
        String property = m_VerticalAlign;
        if(property == null)
            property = (String)getDefaultPropertyValue(                6 + m_IndexOffset);

        return property;
    }

    public void setVerticalAlign(String value)
    {
        m_VerticalAlign = value;
    }



    /**
     * Adds this class's names, then the superclass names, then removes the two names that isHidden
     * hides.
     */
    public void getPropertyNames(java.util.Set<Name> names)
    {
        names.addAll(java.util.Arrays.asList(m_PropertyNames));
        super.getPropertyNames(names);
	    names.remove(Name.apply("RawElement.Growable", ""));
    	names.remove(Name.apply("RawElement.Shrinkable", ""));
	}

    /**
     * Returns the offset plus 7 local slots. With, say, an offset of 20, URL is index 21 and
     * VerticalAlign is index 26.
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
     * Local names map to their position plus the offset; other names go to the superclass.
     */
    public int getPropertyIndex(String propertyName)
    {
        int i = BeanUtil.indexOf(propertyName, m_PropertyNameStrings);
        if(i < 0)
            return super.getPropertyIndex(propertyName);

        return i + m_IndexOffset;
    }

    /**
     * Builds a Property bound to this element and its absolute index.
     */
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
     * Indices below the offset go to the superclass. The catch rewraps cast failures and the
     * unknown-index error as IllegalArgumentException, with the offset already subtracted in the
     * message.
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
                	// Mirrors setControlSource, including the cache reset, so setting by index and
                	// by setter behave alike.
                	case  0: 
                    	m_ControlSource = (ControlSource)value; 

                    	m_Image = null;
                    	m_LoadError = false;
                	break;

                	// Applies the same trim as setURL.
                	case  1:
                	    m_URL = (String)value;
    
                        // Remove whitespaces from around the URL
                        if(m_URL != null)
                			m_URL = m_URL.trim();
                    break;
                    
                	case  2: m_URLDescription = (String)value; break;
                	case  3: m_URLTarget = (String)value; break;
                	case  4: m_SizeMode = (String)value; break;
                	case  5: m_HorizontalAlign = (String)value; break;
                	case  6: m_VerticalAlign = (String)value; break;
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
     * Returns the stored field, or null when unset; isLocalPropertyValue tests exactly that.
     */
    protected Object getLocalPropertyValue(int index)
    {
        if(index < m_IndexOffset)
            return super.getLocalPropertyValue(index);

        switch(index - m_IndexOffset)
        {
    	    case  0: return m_ControlSource;

    	    case  1: return m_URL;
    	    case  2: return m_URLDescription;
    	    case  3: return m_URLTarget;
    	    case  4: return m_SizeMode;
    	    case  5: return m_HorizontalAlign;
    	    case  6: return m_VerticalAlign;

            default: throw new IllegalArgumentException("No such property index " + index + " in " + getClass());
        }
    }

    /**
     * Stops at the first non-null result, trying in order the element's own style, the parent's
     * value when the name is inherited, the provider's style named by getDefaultStyle, and the
     * current DefaultStyle.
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
     * Pairs names and types by position, so both arrays must keep the same order as the switch
     * cases. This block must run before the one that builds the Name and PropertyType arrays.
     */
    static 
    {
		m_PropertyNameStrings = new String[] {
			"Image.ControlSource" .intern (),

			"Common.URL" .intern (),
			"Common.URLDescription" .intern (),
			"Common.URLTarget" .intern (),

			"Image.SizeMode" .intern (),
			"Common.HorizontalAlignment" .intern (),
			"Common.VerticalAlignment" .intern (),
        };

		m_PropertyTypeStrings = new String[] {
			"ControlSource",

			"String",
			"String",
			"Choice.URLTarget",

			"Choice.RectangleSize",
			"Choice.HorizontalAlignment",
			"Choice.VerticalAlignment",
		};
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
            // Local slots start right after all of RawElement's.
            m_IndexOffset = RawElement.getStaticPropertyCount();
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

	protected ControlSource m_ControlSource;

	/**
	 * Not part of the property table, so it is reached only through getScript and setScript.
	 */
	protected Script m_Script;

	protected String m_URL;
	protected String m_URLDescription;
	protected String m_URLTarget;

	protected String m_SizeMode;
	protected String m_HorizontalAlign;
	protected String m_VerticalAlign;

    /**
     * Transient, so Java serialization skips it. The flag is set through setLoadError and cleared
     * whenever the control source changes.
     */
    protected transient java.awt.Image m_Image;
    protected transient boolean m_LoadError;

    /**
     * Creates a deep copy of this object.
     */
     
    public Image deepCopy()
    {
        // Copies all fields. The control source and script are deep-copied, while the cached image
        // object is shared.
        Image copy = new Image();
        copyInto(copy);
        return copy;
    }

    protected void copyInto(Image b)
    {
        super.copyInto(b);
        b.m_URL = m_URL;
        b.m_URLDescription = m_URLDescription;
        b.m_URLTarget = m_URLTarget;
        b.m_SizeMode = m_SizeMode;
        b.m_HorizontalAlign = m_HorizontalAlign;
        b.m_VerticalAlign = m_VerticalAlign;
        b.m_Image = m_Image;
        b.m_LoadError = m_LoadError;

         // Gives the copy its own control source and script objects, so disposing one element does
         // not dispose the other's.
         if(m_ControlSource != null)
             b.m_ControlSource = m_ControlSource.deepCopy();
         if(m_Script != null)
             b.m_Script = m_Script.deepCopy();
    }
}
