/*
 * Holds one barcode element of a report: its category, type, image resolution and control source,
 * plus an in-memory AWT image and a BarcodeBasic child. Its four properties are numbered after
 * those of RawElement, and any name or index outside that range is passed to the superclass. A
 * value set on the element lives in a field. When that field is null, the getters fall back to
 * getDefaultPropertyValue, which tries the element's style, then the parent for inherited names,
 * then the provider's default style, then DefaultStyle.current(). cacheProperties copies those
 * fallback values into the fields, so later reads no longer walk that chain.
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

public class Barcode extends RawElement implements IBean, PropertyImplementor {
    
    /**
     * Matches with BeanUtil.methodMatches and reports RawElement's Growable and Shrinkable as
     * hidden for barcodes. getPropertyNames removes the same two names.
     */
    public static boolean isHidden(String property) {
        if (BeanUtil.methodMatches(property, "RawElement.Growable")) return true;
        if (BeanUtil.methodMatches(property, "RawElement.Shrinkable")) return true;
        return false;
    }
    
    @Override
	public String getTagName() {
		return "barcode";
	}
    
    
    @Override
	public void loaded() {
		super.loaded();
		// Children are optional, so each one is told it has loaded only when present.
		if (m_ControlSource != null) m_ControlSource.loaded();
		if (m_BarcodeBasic != null) m_BarcodeBasic.loaded();
	}
    
    @Override
	public void dispose() {
		// Each resource is released and its field set to null, so calling dispose again skips
		// everything.
		if (m_Image != null) {
			m_Image.flush();
			m_Image = null;
		}
		if (m_ControlSource != null) {
			m_ControlSource.dispose();
			m_ControlSource = null;
		}
		if (m_BarcodeBasic != null) {
			m_BarcodeBasic.dispose();
			m_BarcodeBasic = null;
		}
	}
    
    @Override
	public void copyAttrs(Element element) {
    	// Only fields set on this element become attributes, so values from styles are not written
    	// out. Because m_ImageResolution starts at 72, image-resolution is written unless it has
    	// been set to null.
    	if (m_Category != null)
    		element.setAttribute("category", m_Category);
    	if (m_Type != null)
    		element.setAttribute("type", m_Type);
    	if (m_ImageResolution != null)
    		element.setAttribute("image-resolution", m_ImageResolution.toString());
    	super.copyAttrs(element);
	}
    
    @Override
    public Object shallowCopy() throws InstantiationException, IllegalAccessException {
    	// The image is transient and is handed to the copy explicitly, so both elements refer to
    	// the same Image object.
    	Barcode copy = (Barcode) super.shallowCopy();
    	copy.m_Image = m_Image;
    	return copy;
    }
    
    protected ControlSource m_ControlSource;
    
    protected BarcodeBasic m_BarcodeBasic;
    
    public BarcodeBasic getBarcodeBasic() {
		return m_BarcodeBasic;
	}
	public void setBarcodeBasic(BarcodeBasic m_BarcodeBasic) {
		this.m_BarcodeBasic = m_BarcodeBasic;
	}

    @Override
	public void cacheProperties() {
		int count = getPropertyCount();
		for (int i = 0; i < count; ++i) {
			if (getLocalPropertyValue(i) == null) {
				setPropertyValue(i, getDefaultPropertyValue(i));
			}
		}
	}

    protected String m_Category;
    protected String m_Type;
    /**
     * Starting at 72 makes the resolution count as locally set on a new instance, so the style
     * chain is used for it only after it is set to null.
     */
    protected Integer m_ImageResolution = 72;
    /**
     * Transient, so Java serialization skips the rendered image and it exists only in memory.
     */
    protected transient java.awt.Image m_Image;
        
    public java.awt.Image getImage() {
        return m_Image;
    }
    public void setImage(java.awt.Image image) {
		m_Image = image;
	}
    
    public ControlSource getControlSource() {
    	if (m_ControlSource != null)
    		return m_ControlSource;
        // m_IndexOffset+4-1 is the fourth own property, ControlSource; the "+n-1" form counts the
        // entries of m_PropertyNameStrings from 1.
        return (ControlSource) getDefaultPropertyValue(m_IndexOffset+4-1);
    }
    public void setControlSource(ControlSource controlSource) {
        m_ControlSource = controlSource;
    }

    public String getCategory() {
    	if (m_Category != null)
    		return m_Category;
        return (String) getDefaultPropertyValue(m_IndexOffset+1-1);
    }
    public void setCategory(String category) {
        m_Category = category;
    }

    public String getType() {
    	if (m_Type != null)
    		return m_Type;
        return (String) getDefaultPropertyValue(m_IndexOffset+2-1);
    }
    public void setType(String type) {
        m_Type = type;
        // Setting the value by index trims the same way, so both paths store the same text.
        if (m_Type != null)
        	m_Type = m_Type.trim();
    }
    
    /**
     * The result is unboxed on return, so a null from both the field and the style chain raises
     * NullPointerException.
     */
    public int getImageResolution() {
    	Integer result = m_ImageResolution;
    	if (result == null)
    		result = (Integer) getDefaultPropertyValue(m_IndexOffset+3-1);
        return result;
    }
    
    public void setImageResolution(int imageResolution) {
        // Negative values are clamped, for example -5 is stored as 0.
        if (imageResolution < 0) imageResolution = 0;
        m_ImageResolution = imageResolution;
    }
    
    public void setImageResolution(Integer imageResolution) {
        // null is kept as null, which clears the local value and lets the style chain supply it
        // again.
        if (imageResolution != null && imageResolution < 0) imageResolution = 0;
        m_ImageResolution = imageResolution;
    }
    
////////////////////////////////////////////////////////////////////////
// <BeanInfo support>
    
    static private String[]
        m_PropertyNameStrings = {
        "Barcode.Category".intern(),
        "Barcode.Type".intern(),
        "Common.ImageResolution".intern(),
        "Barcode.ControlSource".intern(),
    };
    static private String[]
        m_PropertyTypeStrings = {
        "Wizard", 
        "Wizard",
        "Integer",
        "ControlSource",
    };
    
    @Override
    public void getPropertyNames(Set<Name> set) {
    	// Own names come first, then the superclass names, and the names that isHidden reports are
    	// removed last so the superclass cannot add them back.
    	set.addAll(Arrays.asList(m_PropertyNames));
    	super.getPropertyNames(set);
    	// hidden properties, see isHidden
    	set.remove(Name.apply("RawElement.Growable", ""));
    	set.remove(Name.apply("RawElement.Shrinkable", ""));
    }
    
    static private int m_IndexOffset;
    static private Name[] m_PropertyNames;
    static private PropertyType[] m_PropertyTypes;    
   
    static {
        try {
            // The offset equals RawElement's property count N, so Category is index N, Type N+1,
            // ImageResolution N+2 and ControlSource N+3. Any failure is only logged, which can
            // leave the name and type arrays unset.
            m_IndexOffset = RawElement.getStaticPropertyCount();
            int size = m_PropertyNameStrings.length;
            m_PropertyNames = new Name[size];
            m_PropertyTypes = new PropertyType[size];
            for (int i = 0; i < size; ++i) {
                m_PropertyNames[i] = BeanUtil.getName(m_PropertyNameStrings[i]);
                m_PropertyTypes[i] = BeanUtil.getType(m_PropertyTypeStrings[i]);
            }
        }
        catch (Throwable err) {
            logError("Error in property initialization", err);
        }
    }
    
    public static int getIndexOffset() {
    	return m_IndexOffset;
    }
    
    ////////////////////////////////////////////////////////////////////////
    
    @Override
	public int getPropertyCount() {
		// With N inherited properties this gives N + 4.
		return m_IndexOffset + m_PropertyNameStrings.length;
	}

    public static int getStaticPropertyCount() {
        return m_IndexOffset + m_PropertyNameStrings.length;
    }

	@Override
	public int getPropertyIndex(String property) {
		// The name is looked up in this class's table first; unknown names go to the superclass,
		// which answers with an index below m_IndexOffset.
		int idx = BeanUtil.indexOf(property, m_PropertyNameStrings);
		if (idx < 0) {
			return super.getPropertyIndex(property);
		}
		return idx + m_IndexOffset;
	}

    @Override
    public Property getProperty(Name name) {
        int idx = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
        if (idx < 0) {
            return super.getProperty(name);
        }
        idx += m_IndexOffset;
        return new Property(this, idx);
    }
    
    @Override
    public Name getPropertyName(int idx) {
        if (idx < m_IndexOffset) {
            return super.getPropertyName(idx);
        }
        return m_PropertyNames[idx - m_IndexOffset];
    }   
   
    @Override
    public PropertyType getPropertyType(int idx) {
        if (idx < m_IndexOffset) {
            return super.getPropertyType(idx);
        }
        return m_PropertyTypes[idx - m_IndexOffset];
    }

    public void setPropertyValue(int idx, Object value) {
        if (idx < m_IndexOffset) {
            super.setPropertyValue(idx, value);
            return;
        }
        try {
            idx -= m_IndexOffset;
            // idx is now relative, 0 to 3. Case 2 goes through setImageResolution(Integer), so
            // negative values are clamped. A wrong value type raises ClassCastException, which the
            // catch below rewraps as IllegalArgumentException together with the relative index and
            // the value's class.
            switch (idx) {
                case 0: m_Category = (String) value; break;
                case 1: m_Type = (String) value; if( m_Type!=null)   m_Type = m_Type.trim();  break;
                case 2: setImageResolution((Integer) value); break;
                case 3: m_ControlSource = (ControlSource) value; break;
                default:
                    throw new IllegalArgumentException("No such property index: " + idx + " in " + getClass());
            }
        } catch (Exception exc) {
            throw new IllegalArgumentException("Error setting " + idx + " with " + value + "(" + (value == null ? null : value.getClass()) + ") : " + exc);
        }
    }
    
    @Override
    public Object getPropertyValue(Name name) {
        int idx = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
        if (idx < 0) {
            return super.getPropertyValue(name);
        }
        // Turns the name into an absolute index and reads the value through the index-based
        // getPropertyValue.
        return getPropertyValue(m_IndexOffset + idx);
    }

    public boolean isLocalPropertyValue(int idx) {
        // "Local" means the backing field is non-null; because of its default of 72,
        // ImageResolution is local on a new element.
        return getLocalPropertyValue(idx) != null;
    }

    protected Object getLocalPropertyValue(int idx) {
        if (idx < m_IndexOffset) {
            return super.getLocalPropertyValue(idx);
        }
        switch (idx - m_IndexOffset) {
            case 0: return m_Category;
            case 1: return m_Type;
            case 2: return m_ImageResolution;
            case 3: return m_ControlSource;
            default:
                throw new IllegalArgumentException("No such property index " + idx + " in " + getClass());
        }
    }

    protected Object getDefaultPropertyValue(int idx) {
        if (idx < m_IndexOffset) {
            return super.getDefaultPropertyValue(idx);
        }
        Object value = null;
        // Lookup order: own style, then the parent's value when StyleManager marks the name as
        // inherited, then the provider's style for getDefaultStyle(), then DefaultStyle.current().
        // The first non-null value wins.
        Name name = m_PropertyNames[idx - m_IndexOffset];
        if (m_Style != null) {
            value = m_Style.getValue(name);
        }
        if (value == null && StyleManager.isInherited(name)) {
            IStyledElement parent = getParentStyledElement();
            if (parent != null) {
                value = parent.getPropertyValue(name);
            }
        }
        if (value == null) {
            IResourceProvider provider = getResourceProvider();
            if (provider != null) {
                IStyle style = provider.getStyle(getDefaultStyle());
                if (style != null) {
                    value = style.getValue(name);
                }
            }
        }
        if (value == null) value = DefaultStyle.current().getValue(name);
        return value;
    }

// </BeanInfo support>
////////////////////////////////////////////////////////////////////////

	@Override
	public Barcode deepCopy() {

		// A fresh instance is filled by copyInto, so subclasses can reuse the copying step.
		Barcode copy = new Barcode();
		copyInto(copy);
		return copy;

	}

	protected void copyInto(Barcode copy) {

		super.copyInto(copy);
		copy.m_Category = m_Category;
		copy.m_Type = m_Type;
		copy.m_ImageResolution = m_ImageResolution;
		// The image is shared by reference, while the control source and BarcodeBasic are
		// deep-copied when present.
		copy.m_Image = m_Image;
		if (m_ControlSource != null) {
			copy.m_ControlSource = m_ControlSource.deepCopy();
		}
		
		if (m_BarcodeBasic != null) {
		  
			copy.m_BarcodeBasic = m_BarcodeBasic.deepCopy();
		}

	}
    
}
