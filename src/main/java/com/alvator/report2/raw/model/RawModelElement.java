/*
 * Holds the shared state of report model elements: a link to the owning holder, a drawing shape, a
 * lock-handles flag and three render scripts. These are exposed through an indexed property scheme
 * stacked on top of the superclass's. Indices below m_IndexOffset go to the superclass, and the
 * four above it map to fields here. Each field stays null until set, and a null is resolved on
 * read by getDefaultPropertyValue. That method tries the element's own style, then the parent for
 * inherited names, then the report's default style, and finally the global default style.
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

/**
 * The base class for elements containing actual model data.  Keeps track of the parent raw element
 * and implements script holder properties (RenderIf, OnRenderBegin, OnRenderEnd)
 */
public abstract class RawModelElement extends  StyledElement implements IBean, PropertyImplementor, 
IRenderScriptHolder{
	/**
	 * Owning holder. It also serves as the parent styled element for inherited property lookups
	 * and as the link that getChunk and getTreeModel walk upward.
	 */
	private IRawElementHolder m_Parent;
	private com.alvator.report2.raw.model.Shape m_Shape;
	/**
	 * Each script field stays null until set. A null makes the getter fall back to the
	 * default-property chain.
	 */
	protected Script m_RenderIf;
	protected Script m_OnRenderBegin;
	protected Script m_OnRenderEnd;
	/**
	 * Boxed so that null can mean "not set locally". Only a non-null value is written as an
	 * attribute; otherwise the getter resolves a default.
	 */
	protected Boolean m_LockHandles;
	
	@Override
	public String getTagName() {
		return "model-element";
	}
	
	public IRawElementHolder getParent() {
		return m_Parent;
	}
	
	public void setParent(IRawElementHolder parent) {
		this.m_Parent = parent;
	}
	
	/**
	 * Forwards the load notification to each script that has been set, after the superclass has
	 * finished its own loading.
	 */
	@Override
    public void loaded() {
		super.loaded();
        if (m_RenderIf != null) m_RenderIf.loaded();
        if (m_OnRenderBegin != null) m_OnRenderBegin.loaded();
        if (m_OnRenderEnd != null) m_OnRenderEnd.loaded();
	}
	
	/**
	 * Disposes and drops each script, so a later getter falls back to defaults instead of
	 * returning a disposed script.
	 */
	@Override
    public void dispose() {
        if (m_RenderIf != null) {
            m_RenderIf.dispose();
            m_RenderIf = null;
        }
        if (m_OnRenderBegin != null) {
            m_OnRenderBegin.dispose();
            m_OnRenderBegin = null;
        }
        if (m_OnRenderEnd != null) {
            m_OnRenderEnd.dispose();
            m_OnRenderEnd = null;
        }
    }
	
	/**
	 * Writes lock-handles as "Yes" or "No" only when it is set locally, so an inherited or default
	 * value is not frozen into the saved element.
	 */
	@Override
	public void copyAttrs(final Element element) {
		if (m_LockHandles != null)
			element.setAttribute("lock-handles", m_LockHandles ? "Yes" : "No");
		super.copyAttrs(element);
	}
	
	@Override
	public Object shallowCopy() throws InstantiationException, IllegalAccessException {
		return super.shallowCopy();
	}
	
	/**
	 * At this level the geometry and growth accessors report zero or false, and the setters
	 * discard their argument.
	 */
	public boolean isFill() {
		return false;
	}
	
	public int getLeft() {
		return 0;
	}
	
	public int getTop() {
		return 0;
	}
	
	public int getWidth() {
		return 0;
	}
	
	public int getHeight() {
		return 0;
	}
	
	public void setLeft(final int left) {
	}
	
	public void setTop(final int top) {
	}
	
	public void setWidth(final int width) {
	}
	
	public void setHeight(final int height){
	}
	
	public boolean isGrowable() {
		return false;
	}
	
	public boolean isShrinkable() {
		return false;
	}
	
	/**
	 * Reaches the raw report through the enclosing Chunk and its Section. Returns null when the
	 * element is not inside a chunk or the chunk has no section, which makes default lookups skip
	 * the report's default style.
	 */
	@Override
	public IResourceProvider getResourceProvider() {
		final Chunk chunk = getChunk();
		if (chunk != null) {
			final Section section = chunk.getSection();
			if (section != null)
				return section.getRawReport();
		}
		return null;
	}
	
	@Override
	public IStyledElement getParentStyledElement() {
		return m_Parent;
	}
	
	public Chunk getChunk() {
		// Starts at this element, so a Chunk returns itself. Yields null when the parent chain
		// ends before reaching a Chunk. Each parent is cast to RawModelElement to continue the
		// walk.
		RawModelElement element;
		// walk up the parent chain until a Chunk (or the root) is reached
		for (element = this; element != null && !(element instanceof Chunk); element = (RawModelElement)element.getParent()) {
		}
		return (Chunk)element;
	}
	
	public com.alvator.report2.raw.model.Shape getShape() {
		return m_Shape;
	}
	
	public void setShape(final Shape shape) {
		m_Shape = shape;
	}
	
	/**
	 * Stretches this element's shape to the parent shape's child rectangle. Does nothing when
	 * there is no shape or no parent.
	 */
	protected void doFill() {
		if (m_Shape != null) {
			final IRawElementHolder parent = getParent();
			if (parent != null) {
				final java.awt.Rectangle childRect = parent.getShape().getChildRect();
				m_Shape.setRect(childRect);
			}
		}
	}
	
	public Chunk.MyTreeModel getTreeModel() {
		if (m_Parent != null) return m_Parent.getTreeModel();
		return null;
	}
	
	/**
	 * Walks every index, the superclass's included, and stores the resolved default into each slot
	 * that has no local value, so later reads no longer depend on styles or parents. Slots whose
	 * default resolves to null stay unset.
	 */
	@Override
	public void cacheProperties() {
	    final int n = getPropertyCount();
	    for (int i = 0; i < n; ++i) {
	        Object value = getLocalPropertyValue(i);
	        if (value == null) {
	            value = getDefaultPropertyValue(i);
	            setPropertyValue(i, value);
	        }
	    }
	}
	
	/**
	 * The default index is global. If the superclass declares 10 properties, the offset is 10 and
	 * RenderIf (constant 2) resolves to index 10 + 2 - 1 = 11.
	 */
	@Override
	public Script getRenderIf() {
	    if (m_RenderIf != null) return m_RenderIf;
	    return (Script)getDefaultPropertyValue(m_IndexOffset + Prop_RenderIf - 1);
	}
	
	/**
	 * Renames the script's tag so it serializes under the element name that matches this property.
	 */
	@Override
	public void setRenderIf(Script value) {
	    m_RenderIf = value;
	    if (m_RenderIf != null) m_RenderIf.setTagName("render-if");
	}

	@Override
	public Script getOnRenderBegin() {
	    if (m_OnRenderBegin != null) return m_OnRenderBegin;
	    return (Script)getDefaultPropertyValue(m_IndexOffset + Prop_OnRenderBegin - 1);
	}
	
	@Override
	public void setOnRenderBegin(Script value) {
	    m_OnRenderBegin = value;
	    if (m_OnRenderBegin != null) m_OnRenderBegin.setTagName("on-render-begin");
	}

	@Override
	public Script getOnRenderEnd() {
	    if (m_OnRenderEnd != null) return m_OnRenderEnd;
	    return (Script)getDefaultPropertyValue(m_IndexOffset + Prop_OnRenderEnd - 1);
	}
	
	@Override
	public void setOnRenderEnd(Script value) {
	    m_OnRenderEnd = value;
	    if (m_OnRenderEnd != null) m_OnRenderEnd.setTagName("on-render-end");
	}

	/**
	 * Uses the local flag when it is set, otherwise the resolved default, which is then unboxed.
	 */
	public boolean isLockHandles() {
		Object result = m_LockHandles;
		if (result == null)
			result = getDefaultPropertyValue(m_IndexOffset + Prop_Lock_Handles - 1);
		return ((Boolean)result).booleanValue();
	}
	
	public void setLockHandles(final boolean lockHandles) {
		m_LockHandles = lockHandles ? Boolean.TRUE : Boolean.FALSE;
	}
	
	public void setLockHandles(final Boolean lockHandles) {
		m_LockHandles = lockHandles;
	}
	
	
	/**
	 * Always returns false, so no property name is hidden at this level.
	 */
	public static boolean isHidden(String name) {
		return false;
	}
	
	/**
	 * Adds this level's names and then lets the superclass add its own, so the set collects the
	 * whole hierarchy.
	 */
	@Override
	public void getPropertyNames(final Set<Name> names) {
		names.addAll(Arrays.asList(m_PropertyNames));
		super.getPropertyNames(names);
	}
	
	/**
	 * The count is cumulative: the superclass count plus this class's four. Indices therefore run
	 * from 0 to count-1 across all levels.
	 */
	@Override
	public int getPropertyCount() {
	    return m_IndexOffset + m_PropertyNameStrings.length;
	}
	
	/**
	 * Static form of the cumulative count, usable as a subclass's index offset before any instance
	 * exists.
	 */
	public static int getStaticPropertyCount() {
	    return m_IndexOffset + m_PropertyNameStrings.length;
	}
	
	/**
	 * Searches only this class's names. On a miss the superclass resolves the name; on a hit the
	 * local position is shifted by the offset.
	 */
	@Override
	public int getPropertyIndex(final String name) {
	    final int idx = BeanUtil.indexOf(name, m_PropertyNameStrings);
	    if (idx < 0)
	        return super.getPropertyIndex(name);
	    return idx + m_IndexOffset;
	}
	
	@Override
	public Property getProperty(final Name name) {
	    final int idx = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
	    if (idx < 0)
	        return super.getProperty(name);
	    return new Property(this, idx + m_IndexOffset);
	}
	
	@Override
	public Name getPropertyName(final int index) {
	    if (index < m_IndexOffset)
	        return super.getPropertyName(index);
	    return m_PropertyNames[index - m_IndexOffset];
	}
	
	@Override
	public PropertyType getPropertyType(final int index) {
	    if (index < m_IndexOffset)
	        return super.getPropertyType(index);
	    return m_PropertyTypes[index - m_IndexOffset];
	}
	
	/**
	 * Below the offset, the superclass handles the write. Above it, the index is made local, and
	 * the 1-based Prop constants minus one select the field. A wrong value type or an unknown
	 * index surfaces as IllegalArgumentException naming the local index and the value's class.
	 */
	@Override
	public void setPropertyValue(int index, final Object value) {
	    if (index < m_IndexOffset)
	        super.setPropertyValue(index, value);
	    else {
	        try {
	        	index -= m_IndexOffset;
	        	switch (index) {
		        	case Prop_Lock_Handles - 1:
		        		m_LockHandles = (Boolean)value;
		        		break;
		        	// Mirrors setRenderIf, so a script set through the property API gets the same
		        	// tag name.
		        	case Prop_RenderIf - 1:
	                    m_RenderIf = (Script)value;
	                    if (m_RenderIf != null) m_RenderIf.setTagName("render-if");
		                break;
		            case Prop_OnRenderBegin - 1:
	                    m_OnRenderBegin = (Script)value;
	                    if (m_OnRenderBegin != null) m_OnRenderBegin.setTagName("on-render-begin");
		                break;
		            case Prop_OnRenderEnd - 1:
	                    m_OnRenderEnd = (Script)value;
	                    if (m_OnRenderEnd != null) m_OnRenderEnd.setTagName("on-render-end");
		                break;
		            default:
		                throw new IllegalArgumentException("No such property index: " + index + " in " + getClass());
	            }
	        } catch (final Exception ex) {
	            // Rethrows any cast or lookup failure with the offending value.
	            throw new IllegalArgumentException("Error setting " + index + " with " + value + 
	                    "(" + (value == null ? null : value.getClass()) + ") : " + ex);
	        }
	    }
	}
	
	@Override
	public Object getPropertyValue(final Name name) {
	    final int idx = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
	    if (idx < 0) {
	        return super.getPropertyValue(name);
	    }
	    return getPropertyValue(m_IndexOffset + idx);
	}
	
	/**
	 * A property counts as local only when its stored value is non-null.
	 */
	@Override
	public boolean isLocalPropertyValue(final int index) {
	    return getLocalPropertyValue(index) != null;
	}
	
	@Override
	protected Object getLocalPropertyValue(final int index) {
	    if (index < m_IndexOffset) {
            return super.getLocalPropertyValue(index);
        }
	    switch (index - m_IndexOffset) {
	        case Prop_Lock_Handles - 1:
	            return m_LockHandles;
	        case Prop_RenderIf - 1:
	        	return m_RenderIf;
            case Prop_OnRenderBegin - 1:
            	return m_OnRenderBegin;
            case Prop_OnRenderEnd - 1:
            	return m_OnRenderEnd;
	        default:
	            throw new IllegalArgumentException("No such property index " + index + " in " + getClass());
	    }
	}

	@Override
	protected Object getDefaultPropertyValue(final int index) {
	    if (index < m_IndexOffset) {
            return super.getDefaultPropertyValue(index);
        }
	    Object result = null;
	    final Name propertyName = m_PropertyNames[index - m_IndexOffset];
	    if (m_Style != null)
	        result = m_Style.getValue(propertyName);
	    // The parent is consulted only for names that StyleManager marks as inherited.
	    if (result == null && StyleManager.isInherited(propertyName)) {
	        final IStyledElement parent = getParentStyledElement();
	        if (parent != null)
	            result = parent.getPropertyValue(propertyName);
	    }
	    if (result == null) {
	        // The report's default style is looked up by getDefaultStyle() through the resource
	        // provider. This step is skipped when the element is detached from a report.
	        final IResourceProvider resourceProvider = getResourceProvider();
	        if (resourceProvider != null) {
	            final IStyle defaultStyle = resourceProvider.getStyle(getDefaultStyle());
	            if (defaultStyle != null)
	                result = defaultStyle.getValue(propertyName);
	        }
	    }
	    // The global DefaultStyle is the last resort, and its result is returned as is, even if
	    // null.
	    if (result == null)
	        result = DefaultStyle.current().getValue(propertyName);
	    return result;
	}
	
	/**
	 * These are 1-based positions within this class's block. The code subtracts one to index the
	 * arrays and to match local indices.
	 */
	static final int Prop_Lock_Handles = 1;
	static final int Prop_RenderIf = 2;
	static final int Prop_OnRenderBegin = 3;
	static final int Prop_OnRenderEnd = 4;
	
	/**
	 * Static tables shared by all instances. The arrays are parallel: the name at position i has
	 * the type at position i.
	 */
	private static String[] m_PropertyNameStrings;
	private static String[] m_PropertyTypeStrings;
	private static int m_IndexOffset;
	private static Name[] m_PropertyNames;
	private static PropertyType[] m_PropertyTypes;
	
	static {
		m_PropertyNameStrings = new String [] {
			"RawModelElement.LockHandles".intern(),
			"RawModelElement.RenderIf".intern(),
			"RawModelElement.OnRenderBegin".intern(),
			"RawModelElement.OnRenderEnd".intern(),
		};
		m_PropertyTypeStrings = new String []{
			"Boolean",
			"Script",
			"Script",
			"Script",
		};
		// The offset is taken from the superclass's static count, so this class's indices start
		// right after it. Any failure is only logged, which can leave the tables unfilled.
		try {
			m_IndexOffset = StyledElement.getStaticPropertyCount();
			final int n = m_PropertyNameStrings.length;
			m_PropertyNames = new Name[n];
			m_PropertyTypes = new PropertyType[n];
			for (int i = 0; i < n; ++i) {
				m_PropertyNames[i] = BeanUtil.getName(m_PropertyNameStrings[i]);
				m_PropertyTypes[i] = BeanUtil.getType(m_PropertyTypeStrings[i]);
			}
		} catch (final Throwable t) {
			logError("Error in property initialization", t);
		}
	}
	
	public static int getIndexOffset() {
		return m_IndexOffset;
	}
	
	@Override
	public abstract RawModelElement deepCopy();
	
	/**
	 * Scripts are deep-copied so the copy never shares a Script with the original. The boxed flag
	 * is immutable and is shared.
	 */
	protected void copyInto(final RawModelElement copy) {
		super.copyInto(copy);
		copy.m_LockHandles = m_LockHandles;
		if (m_RenderIf != null)
			copy.m_RenderIf = m_RenderIf.deepCopy();
		if (m_OnRenderBegin != null)
			copy.m_OnRenderBegin = m_OnRenderBegin.deepCopy();
		if (m_OnRenderEnd != null)
			copy.m_OnRenderEnd = m_OnRenderEnd.deepCopy();
	}
}
