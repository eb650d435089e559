/*
 * Defines a detail element that adds one Boolean property, keep-with-next, to those it inherits
 * from TOCElementHolder, and hides the inherited RawModelElement.Fill member. Properties share one
 * flat index space: indices below m_IndexOffset go to the superclass and the single local slot
 * follows them. isKeepWithNext returns the local value when one is set, and otherwise the default
 * resolved by getDefaultPropertyValue, which cacheProperties can write back as a local value.
 * copyAttrs and copyInto transfer the local field only when it is set, after or alongside
 * superclass state.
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

public class Detail
	extends TOCElementHolder
	implements IBean, PropertyImplementor
{
	public Detail() {
		super();
	}

	public static boolean isHidden(String m)
	{
		// Hides the inherited RawModelElement.Fill member; getPropertyNames drops the same name so
		// the two stay consistent.
		if (BeanUtil.methodMatches(m, "RawModelElement.Fill"))
		{
			return true;
		}
		return false;
	}
	public String getTagName()
	{
		return "detail";
	}
	public void loaded()
	{
		super.loaded();
	}
	public void dispose()
	{
	}
	public void copyAttrs(Element e)
	{
		// Written only when set locally, as Yes or No; a keep-with-next value that comes from a
		// default produces no attribute.
		if (m_KeepWithNext != null)
			e.setAttribute("keep-with-next", m_KeepWithNext.booleanValue()?"Yes":"No");
		super.copyAttrs(e);
	}
	public Object shallowCopy() throws InstantiationException, IllegalAccessException
	{
		return super.shallowCopy();
	}
	/**
	 * Fills each unset property, inherited ones included, with its resolved default; for
	 * keep-with-next a null default leaves the field unset.
	 */
	public void cacheProperties()
	{
		int num = getPropertyCount();
		Object val;

		for (int i = 0; i < num; i++)
		{
			val = getLocalPropertyValue(i);
			if (val == null)
			{
				setPropertyValue(i, getDefaultPropertyValue(i));
			}
		}
	}
	public boolean isKeepWithNext()
	{
		Boolean ret = m_KeepWithNext;

		if (ret == null)
		{
			// m_IndexOffset + 1 - 1 is the global index of the only local property.
			ret =  (Boolean)(getDefaultPropertyValue(m_IndexOffset + 1 - 1));
		}

		return ret.booleanValue();
	}
	public void setKeepWithNext(boolean value)
	{
		m_KeepWithNext = Boolean.valueOf(value);
	}
	public void setKeepWithNext(Boolean value)
	{
		// Null clears the local value, so isKeepWithNext falls back to the default.
		m_KeepWithNext = value;
	}
	protected Boolean m_KeepWithNext;
	public void getPropertyNames(Set<Name> v)
	{
		v.addAll(Arrays.asList(m_PropertyNames));
		super.getPropertyNames(v);
		// The removal must follow the superclass call, otherwise the superclass would add the Fill
		// name back.
		v.remove(com.alvator.i18n.Name.apply("RawModelElement.Fill", ""));
	}
	public int getPropertyCount()
	{
		// With N inherited properties this returns N + 1.
		return m_IndexOffset + m_PropertyNameStrings.length;
	}
	static public int getStaticPropertyCount()
	{
		return m_IndexOffset + m_PropertyNameStrings.length;
	}
	public int getPropertyIndex(String val)
	{
		// The local name is matched first and only a miss goes to the superclass, so it shadows an
		// equal inherited name.
		int ret = BeanUtil.indexOf(val, m_PropertyNameStrings);


		if (ret < 0)
		{
			return super.getPropertyIndex(val);
		}

		return ret + m_IndexOffset;
	}
	public Property getProperty(Name val)
	{
		int ret = BeanUtil.indexOf(val.getName(), m_PropertyNameStrings);

		if (ret < 0)
		{
			return super.getProperty(val);
		}

		ret += m_IndexOffset;
		return new Property(this, ret);
	}
	public Name getPropertyName(int index)
	{
		if (index < m_IndexOffset)
		{
			return super.getPropertyName(index);
		}

		// Only global index m_IndexOffset maps to a local slot; a larger index throws
		// ArrayIndexOutOfBoundsException.
		return m_PropertyNames[index - m_IndexOffset];
	}
	public PropertyType getPropertyType(int index)
	{
		if (index < m_IndexOffset)
		{
			return super.getPropertyType(index);
		}

		return m_PropertyTypes[index - m_IndexOffset];
	}
	public void setPropertyValue(int index, Object val)
	{
		if (index < m_IndexOffset)
		{
			super.setPropertyValue(index, val);
		}
		else
		{
			try
			{
				index -= m_IndexOffset;
				// The index is reduced to its local position first, so the error messages report
				// the local index.
				switch (index)
				{
case 0:
				setKeepWithNext((Boolean)val);
				break;
default:
				throw new  IllegalArgumentException("No such property index: " + index + " in " + getClass());
				}

			}
			catch (Exception e)
			{
				// A non-Boolean value fails the cast, and that failure or the unknown-index
				// exception is rethrown as IllegalArgumentException naming the value and its
				// class.
				throw new IllegalArgumentException("Error setting " + index + " with " + val + "(" + (val == null ? null : val.getClass()) + ") : " + e);
			}
		}
	}
	public Object getPropertyValue(Name val)
	{
		int local_ret = BeanUtil.indexOf(val.getName(), m_PropertyNameStrings);

		if (local_ret < 0)
		{
			return super.getPropertyValue(val);
		}

		return getPropertyValue(m_IndexOffset + local_ret);
	}
	public boolean isLocalPropertyValue(int index)
	{
		// True only when keep-with-next or an inherited property is set on this element itself,
		// not resolved from a style, parent or default.
		return getLocalPropertyValue(index) != null;
	}
	protected Object getLocalPropertyValue(int index)
	{
		if (index < m_IndexOffset)
		{
			return super.getLocalPropertyValue(index);
		}

		switch(index - m_IndexOffset)
		{
case 0:
			return m_KeepWithNext;
		default:
			throw new  IllegalArgumentException("No such property index " + index + " in " + getClass());
		}

	}
	// Lookup order: own style, inherited parent value, provider default style, global default style.
	protected Object getDefaultPropertyValue(int index)

	{
		Object ret;

		if (index < m_IndexOffset)
		{
			return super.getDefaultPropertyValue(index);
		}

		index -= m_IndexOffset;
		Name pname = m_PropertyNames[index];

		ret = null;
		if (m_Style != null)
		{
			ret = m_Style.getValue(pname);

		}


		// The parent is consulted only when StyleManager marks the property as inherited.
		if (ret == null && StyleManager.isInherited(pname))
		{
			IStyledElement parent = getParentStyledElement();
			if (parent != null)
			{
				ret = parent.getPropertyValue(pname);
			}

		}


		if (ret == null)
		{

			IResourceProvider rp0 = getResourceProvider();

			if (rp0 != null)
			{
				IStyle style = rp0.getStyle(getDefaultStyle());
				if (style != null)
				{
					ret = style.getValue(pname);
				}
			}
		}


		if (ret == null)
		{
			ret = DefaultStyle.current().getValue(pname);
		}

		return ret;
	}
	/**
	 * Single local name; its position plus m_IndexOffset is its global index, so an offset of N
	 * gives index N.
	 */
	private static String[] m_PropertyNameStrings =
	{
		"Common.KeepWithNext".intern(),
	};
	/**
	 * Type names parallel to m_PropertyNameStrings and read with the same loop index.
	 */
	private static String[] m_PropertyTypeStrings =
	{
		"Boolean",
	};
	private static int m_IndexOffset;
	private static Name[] m_PropertyNames;
	private static PropertyType[] m_PropertyTypes;

	static
	{
		try
		{
			// The offset is TOCElementHolder's total property count, placing the local property
			// right after the inherited ones.
			m_IndexOffset = TOCElementHolder.getStaticPropertyCount();
			int num = m_PropertyNameStrings.length;

			m_PropertyNames = new Name[num];
			m_PropertyTypes = new PropertyType[num];
			int i;

			for (i=0;i<num;i++)
			{
				m_PropertyNames[i] = BeanUtil.getName(m_PropertyNameStrings[i]);
				m_PropertyTypes[i] = BeanUtil.getType(m_PropertyTypeStrings[i]);
			}

		}
		catch (Throwable t)
		{
			logError("Error in property initialization", t);
		}

	}
	static public int getIndexOffset()
	{
		return m_IndexOffset;
	}
	public Detail deepCopy()
	{
		Detail ret = new Detail();

		copyInto(ret);
		return ret;
	}
	protected void copyInto(Detail c)
	{
		// Superclass state is copied first; Boolean is immutable, so sharing the reference is
		// enough.
		super.copyInto(c);
		c.m_KeepWithNext = m_KeepWithNext;
	}
}
