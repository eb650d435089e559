/*
 * Adds four geometry properties (left, top, width and height, typed as twips) to the indexed
 * property scheme of BasicRawElementHolder. Indices below m_IndexOffset go to the superclass, and
 * the next four map to boxed fields here. Each field starts at zero rather than null, so a getter
 * falls back to the style-based default chain only after a caller stores null. Every setter,
 * including writes through setPropertyValue, clamps negative values to zero.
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

public abstract class RectHolder extends BasicRawElementHolder implements
        IBean, PropertyImplementor {

	/**
	 * Boxed so that null can mean "use the default". The initial 0 counts as a local value and is
	 * written out by copyAttrs.
	 */
	protected Integer m_Left = 0;
	protected Integer m_Top = 0;
	protected Integer m_Width = 0;
	protected Integer m_Height = 0;
	
	@Override
	public String getTagName() {
		return "rect-holder";
	}
	
	@Override
	public void loaded() {
		super.loaded();
	}

	/**
	 * Empty: nothing is released at this level.
	 */
	@Override
    public void dispose() {
		
	}

	/**
	 * Each non-null coordinate becomes an attribute before the superclass adds its own. With the
	 * zero initial values, a fresh holder writes left="0", top="0", width="0" and height="0".
	 */
	@Override
	public void copyAttrs(final Element element) {
		if (m_Left != null)
			element.setAttribute("left", m_Left.toString());
		if (m_Top != null)
			element.setAttribute("top", m_Top.toString());
		if (m_Width != null)
			element.setAttribute("width", m_Width.toString());
		if (m_Height != null)
			element.setAttribute("height", m_Height.toString());
		super.copyAttrs(element);
	}

	@Override
	public Object shallowCopy() throws InstantiationException,
	        IllegalAccessException {
		return super.shallowCopy();
	}
	

	/**
	 * Fills every unset index, the superclass's included, with its resolved default. The geometry
	 * slots are filled only when they hold null.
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
	 * Returns the local value when present. Otherwise it resolves Common.Left through the default
	 * chain and unboxes it.
	 */
	public int getLeft() {
		Object result = m_Left;
		if (result == null)
			result = getDefaultPropertyValue(m_IndexOffset + Prop_Left - 1);
		return ((Integer)result).intValue();
	}
	
	/**
	 * Negative input is clamped, so setLeft(-5) stores 0. Zero and positive values are stored
	 * unchanged.
	 */
	public void setLeft(int left) {
		if (left < 0) left = 0;
		m_Left = left;
	}

	/**
	 * Null is stored as is, which reverts the property to its default. Only a negative value is
	 * clamped to 0.
	 */
	public void setLeft(Integer left) {
		if (left != null && left.intValue() < 0) left = 0;
		m_Left = left;
	}

	public int getTop() {
		Object result = m_Top;
		if (result == null)
			result = getDefaultPropertyValue(m_IndexOffset + Prop_Top - 1);
		return ((Integer)result).intValue();
	}

	/**
	 * Clamps like setLeft: setTop(-3) stores 0.
	 */
	public void setTop(int top) {
		if (top < 0) top = 0;
		m_Top = top;
	}

	public void setTop(Integer top) {
		if (top != null && top.intValue() < 0) top = 0;
		m_Top = top;
	}

	public int getWidth() {
		Object result = m_Width;
		if (result == null)
			result = getDefaultPropertyValue(m_IndexOffset + Prop_Width - 1);
		return ((Integer)result).intValue();
	}

	/**
	 * Clamps like setLeft, so a width is never stored as negative.
	 */
	public void setWidth(int width) {
		if (width < 0) width = 0;
		m_Width = width;
	}
	
	public void setWidth(Integer width) {
		if (width != null && width.intValue() < 0) width = 0;
		m_Width = width;
	}

	public int getHeight() {
		Object result = m_Height;
		if (result == null)
			result = getDefaultPropertyValue(m_IndexOffset + Prop_Height - 1);
		return ((Integer)result).intValue();
	}

	public void setHeight(int height) {
		if (height < 0) height = 0;
		m_Height = height;
	}
	
	/**
	 * Null reverts the height to its default, and a negative value becomes 0.
	 */
	public void setHeight(Integer height) {
		if (height != null && height.intValue() < 0) height = 0;
		m_Height = height;
	}


	public static boolean isHidden(final String name) {
		return false;
	}

	public void getPropertyNames(final Set<Name> names) {
		names.addAll(Arrays.asList(m_PropertyNames));
		super.getPropertyNames(names);
	}
	
	/**
	 * Cumulative count: the superclass's count plus these four.
	 */
	public int getPropertyCount() {
		return m_IndexOffset + m_PropertyNameStrings.length;
	}

	public static int getStaticPropertyCount() {
		return m_IndexOffset + m_PropertyNameStrings.length;
	}
	
	public int getPropertyIndex(final String name) {
		final int idx = BeanUtil.indexOf(name, m_PropertyNameStrings);
		if (idx < 0)
			return super.getPropertyIndex(name);
		return idx + m_IndexOffset;
	}

	public Property getProperty(final Name name) {
		final int idx = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
		if (idx < 0)
			return super.getProperty(name);
		return new Property(this, idx + m_IndexOffset);
	}
	
	public Name getPropertyName(final int index) {
		if (index < m_IndexOffset)
			return super.getPropertyName(index);
		return m_PropertyNames[index - m_IndexOffset];
	}

	public PropertyType getPropertyType(final int index) {
		if (index < m_IndexOffset)
			return super.getPropertyType(index);
		return m_PropertyTypes[index - m_IndexOffset];
	}

	/**
	 * Writes above the offset go through the Integer setters, so clamping applies and a null
	 * clears the value. A non-Integer value fails the cast and is rethrown as
	 * IllegalArgumentException carrying the local index and the value's class.
	 */
	public void setPropertyValue(int index, final Object value) {
		if (index < m_IndexOffset)
			super.setPropertyValue(index, value);
		else {
			try {
				index -= m_IndexOffset;
				switch (index) {
					// Left
					case Prop_Left - 1:
						setLeft((Integer)value);
						break;
					// Top
					case Prop_Top - 1:
						setTop((Integer)value);
						break;
					// Width
					case Prop_Width - 1:
						setWidth((Integer)value);
						break;
					// Height
					case Prop_Height - 1:
						setHeight((Integer)value);
						break;
					default:
						throw new IllegalArgumentException(
						        "No such property index: " + index + " in "
						                + getClass());
				}
			} catch (final Exception ex) {
				throw new IllegalArgumentException("Error setting " + index
				        + " with " + value + "(" + (value == null ? null : value.getClass()) + ") : " + ex);
			}
		}
	}

	public Object getPropertyValue(final Name name) {
		final int idx = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
		if (idx < 0)
			return super.getPropertyValue(name);
		return getPropertyValue(m_IndexOffset + idx);
	}

	public boolean isLocalPropertyValue(final int index) {
		return getLocalPropertyValue(index) != null;
	}

	/**
	 * Returns the raw field, null included, which lets cacheProperties and isLocalPropertyValue
	 * tell a set value from an unset one.
	 */
	protected Object getLocalPropertyValue(final int index) {
		if (index < m_IndexOffset)
			return super.getLocalPropertyValue(index);
		switch (index - m_IndexOffset) {
			// Left
			case Prop_Left - 1:
				return m_Left;
			// Top
			case Prop_Top - 1:
				return m_Top;
			// Width
			case Prop_Width - 1:
				return m_Width;
			// Height
			case Prop_Height - 1:
				return m_Height;
			default:
				throw new IllegalArgumentException("No such property index "
				        + index + " in " + getClass());
		}
	}

	/**
	 * Resolves in the same order as RawModelElement: own style, then the parent when the name is
	 * inherited, then the report's default style, then the global DefaultStyle.
	 */
	protected Object getDefaultPropertyValue(final int index) {
		if (index < m_IndexOffset)
			return super.getDefaultPropertyValue(index);
		Object result = null;
		final Name propertyName = m_PropertyNames[index - m_IndexOffset];
		if (m_Style != null)
			result = m_Style.getValue(propertyName);
		if (result == null && StyleManager.isInherited(propertyName)) {
			final IStyledElement parent = getParentStyledElement();
			if (parent != null)
				result = parent.getPropertyValue(propertyName);
		}
		if (result == null) {
			final IResourceProvider resourceProvider = getResourceProvider();
			if (resourceProvider != null) {
				final IStyle defaultStyle = resourceProvider
				        .getStyle(getDefaultStyle());
				if (defaultStyle != null)
					result = defaultStyle.getValue(propertyName);
			}
		}
		if (result == null)
			result = DefaultStyle.current().getValue(propertyName);
		return result;
	}

	// Left
	static final int Prop_Left = 1;
	// Top
	static final int Prop_Top = 2;
	// Width
	static final int Prop_Width = 3;
	// Height
	static final int Prop_Height = 4;

	/**
	 * Parallel static tables: position i holds the name and type of the property whose Prop
	 * constant is i+1.
	 */
	private static String[] m_PropertyNameStrings;
	private static String[] m_PropertyTypeStrings;
	private static int m_IndexOffset;
	private static Name[] m_PropertyNames;
	private static PropertyType[] m_PropertyTypes;

	static {
		m_PropertyNameStrings = new String[] {
		        // Left
		        "Common.Left".intern(),
		        // Top
		        "Common.Top".intern(),
		        // Width
		        "Common.Width".intern(),
		        // Height
		        "Common.Height".intern(), };
		m_PropertyTypeStrings = new String[] {
		        // Left
		        "Twip",
		        // Top
		        "Twip",
		        // Width
		        "Twip",
		        // Height
		        "Twip", };
		// The offset from BasicRawElementHolder's static count places these indices directly after
		// the superclass's. For example, with 12 inherited properties, Common.Width gets 12 + 3 -
		// 1 = 14. Failures are only logged.
		try {
			m_IndexOffset = BasicRawElementHolder.getStaticPropertyCount();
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
	public abstract RectHolder deepCopy();
	
	/**
	 * Integers are immutable, so sharing the boxed values between original and copy is equivalent
	 * to copying them.
	 */
	protected void copyInto(final RectHolder copy) {
		super.copyInto(copy);
		copy.m_Left = m_Left;
		copy.m_Top = m_Top;
		copy.m_Width = m_Width;
		copy.m_Height = m_Height;
	}

}
