/*
 * Abstract base for model elements that own an ordered list of child RawModelElements and one Fill
 * property. The add and remove methods keep each child's parent link in step with the list. When a
 * tree model is reachable, they also fire an insert, remove or structure-changed event so views
 * update. Fill is numbered after RawModelElement's properties and, when unset, is resolved through
 * the same chain: own style, parent for inherited names, the provider's default style, then
 * DefaultStyle.current(). Setting Fill to true, through either setter or by index, calls doFill.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class BasicRawElementHolder extends RawModelElement implements IBean, PropertyImplementor, IRawElementHolder {
    
    /**
     * No property is hidden for this type.
     */
    public static boolean isHidden(String property) {
        return false;
    }
    
    @Override
	public String getTagName() {
		return "basic-element-holder";
	}
    
    
    @Override
	public void loaded() {
		super.loaded();
		// Forwards loaded to every child. It iterates the list without a null check, so the list
		// must be non-null here.
		for (IBean bean : m_RawElement) {
			bean.loaded();
		}
	}
    
    @Override
	public void dispose() {

		// After dispose the child list is null, so the add, get and count methods must not be used
		// on this holder any more.
		if (m_RawElement != null) {
			for (IBean bean : m_RawElement) {
				bean.dispose();
			}
		}
		m_RawElement = null;
	}
    

	@Override
	public void copyAttrs(Element element) {
		// Written as "Yes" or "No" only when Fill was set on this element; a null value leaves the
		// attribute out.
		if (m_Fill != null)
			element.setAttribute("fill", m_Fill ? "Yes" : "No");
		super.copyAttrs(element);
	
	}
    
    
	@Override
	public Object shallowCopy() throws InstantiationException, IllegalAccessException {
		return super.shallowCopy();
	}


    
    
///////////////////////////////////////////////////////////////////////
// <IRawElementHolder support>
    
    public void addRawElement(RawModelElement element) {
        m_RawElement.add(element);
        element.setParent(this);
        Chunk.MyTreeModel model = getTreeModel();
        if (model != null) {
            // The index is found after adding with indexOf, which returns the first equal element.
            // If an equal child is already in the list, the event reports that earlier position.
            int idx = m_RawElement.indexOf(element);
            model.fireInsertedEvent(model.getTreePath(this), new int[]{idx}, new Object[]{element});
        }
    }
    
    public void addRawElement(int index, RawModelElement element) {
        m_RawElement.add(index, element);
        element.setParent(this);
        Chunk.MyTreeModel model = getTreeModel();
        if (model != null) {
            // The inserted position is read back with indexOf instead of using index, so the
            // duplicate rule of the method above applies here too.
            int idx = m_RawElement.indexOf(element);
            model.fireInsertedEvent(model.getTreePath(this), new int[]{idx}, new Object[]{element});
        }
    }
    
    public void addAllRawElements(Collection<RawModelElement> collection) {
        // A bulk add fires a single structure-changed event instead of one insert event per child.
        m_RawElement.addAll(collection);
        for (RawModelElement element : collection) {
            element.setParent(this);
        }
        Chunk.MyTreeModel model = getTreeModel();
        if (model != null) model.fireStructureChangedEvent(model.getTreePath(this));
    }
    
    public int indexOfRawElement(RawModelElement element) {
        return m_RawElement.indexOf(element);
    }
	
    public void removeRawElement(RawModelElement element) {
        // The index is taken before removal so the event reports where the child was. If the
        // element is absent, idx is -1, the list is unchanged, and the parent is still cleared and
        // the event still fired.
        int idx = m_RawElement.indexOf(element);
        m_RawElement.remove(element);
        element.setParent(null);
        Chunk.MyTreeModel model = getTreeModel();
        if (model != null) {
            model.fireRemovedEvent(model.getTreePath(this), new int[]{idx}, new Object[]{element});
        }
    }
    
    public void removeAllRawElements(Collection collection) {
        m_RawElement.removeAll(collection);
        // Every element of the given collection has its parent cleared, including any that were
        // not in this list.
        for (RawModelElement element : (Collection<RawModelElement>) collection) {
            element.setParent(null);
        }
        Chunk.MyTreeModel model = getTreeModel();
        if (model != null) model.fireStructureChangedEvent(model.getTreePath(this));
    }
    
    public void removeAllRawElements() {
        // Parents are cleared before clear(), while the loop can still reach the children.
        for (RawModelElement element : m_RawElement) {
            element.setParent(null);
        }
        m_RawElement.clear();
        Chunk.MyTreeModel model = getTreeModel();
        if (model != null) model.fireStructureChangedEvent(model.getTreePath(this));
    }
    
    public RawModelElement getRawElement(int index) {
        return m_RawElement.get(index);
    }
    
    public int getRawElementCount() {
        return m_RawElement.size();
    }
    
    public Iterator<RawModelElement> getRawElementIterator() {
        return m_RawElement.iterator();
    }

    public List<RawModelElement> getRawElementList() {
        // Returns the live list; changes made through it skip the parent links and tree events.
        return m_RawElement;
    }
    
    public void setRawElementList(List<RawModelElement> rawElementList) {
        // Stores the given list object itself and fires a structure-changed event; the parents of
        // its elements are not changed here.
        m_RawElement = rawElementList;
        Chunk.MyTreeModel model = getTreeModel();
        if (model != null) model.fireStructureChangedEvent(model.getTreePath(this));
    }

    protected List<RawModelElement> m_RawElement = new ArrayList<RawModelElement>();

// </IRawElementHolder support>
///////////////////////////////////////////////////////////////////////
    
    protected Boolean m_Fill;
    
    @Override
	public void cacheProperties() {
		int count = getPropertyCount();
		for (int i = 0; i < count; ++i) {
			if (getLocalPropertyValue(i) == null) {
				setPropertyValue(i, getDefaultPropertyValue(i));
			}
		}
	}

    public boolean isFill() {
    	Boolean fill = m_Fill;
    	if (fill == null)
    		fill = (Boolean) getDefaultPropertyValue(m_IndexOffset+1-1);
        return fill;
    }
    public void setFill(boolean fill) {
        m_Fill = fill;
        // Only true triggers doFill, and it does so on every call; false or null just stores the
        // value.
        if (Boolean.TRUE.equals(m_Fill)) doFill();
    }
    public void setFill(Boolean fill) {
        m_Fill = fill;
        if (Boolean.TRUE.equals(m_Fill)) doFill();
    }

////////////////////////////////////////////////////////////////////////
// <BeanInfo support>
    
    static private String[]
        m_PropertyNameStrings = {
        "RawModelElement.Fill".intern(),
    };
    static private String[]
        m_PropertyTypeStrings = {
        "Boolean",
    };
    
    @Override
    public void getPropertyNames(Set<Name> set) {
    	set.addAll(Arrays.asList(m_PropertyNames));
    	super.getPropertyNames(set);
    }
    
    static private int m_IndexOffset;
    static private Name[] m_PropertyNames;
    static private PropertyType[] m_PropertyTypes;    
   
    static {
        try {
            // Fill takes index N, where N is RawModelElement's property count, so getPropertyCount
            // returns N + 1. Failures are only logged.
            m_IndexOffset = RawModelElement.getStaticPropertyCount();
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
		return m_IndexOffset + m_PropertyNameStrings.length;
	}

    public static int getStaticPropertyCount() {
        return m_IndexOffset + m_PropertyNameStrings.length;
    }

	@Override
	public int getPropertyIndex(String property) {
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
            switch (idx) {
                // Setting Fill by index also runs doFill when the value is true. A non-Boolean
                // value raises ClassCastException, which is rewrapped below as
                // IllegalArgumentException.
                case 0: m_Fill = (Boolean) value; if (Boolean.TRUE.equals(m_Fill)) doFill(); break;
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
        return getPropertyValue(m_IndexOffset + idx);
    }

    public boolean isLocalPropertyValue(int idx) {
        return getLocalPropertyValue(idx) != null;
    }

    protected Object getLocalPropertyValue(int idx) {
        if (idx < m_IndexOffset) {
            return super.getLocalPropertyValue(idx);
        }
        switch (idx - m_IndexOffset) {
            case 0: return m_Fill;
            default:
                throw new IllegalArgumentException("No such property index " + idx + " in " + getClass());
        }
    }

    protected Object getDefaultPropertyValue(int idx) {
        if (idx < m_IndexOffset) {
            return super.getDefaultPropertyValue(idx);
        }
        Object value = null;
        // Same order as elsewhere: own style, then the inherited parent value, then the provider's
        // default style, then DefaultStyle.current().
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
	
	abstract public BasicRawElementHolder deepCopy();
	
	protected void copyInto(BasicRawElementHolder copy) {

		super.copyInto(copy);
		copy.m_Fill = m_Fill;
		// A new list means the copy never shares the original's list object. Each child is
		// deep-copied and added through addRawElement, so its parent becomes the copy and any tree
		// model of the copy is notified.
		copy.m_RawElement = new ArrayList<RawModelElement>();
		for (RawModelElement element : m_RawElement) {
			copy.addRawElement(element.deepCopy());
		}

	}
}
