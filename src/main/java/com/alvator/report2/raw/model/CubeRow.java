/*
 * Defines a cube row element that adds two width properties, a width override type and a width
 * override, to the properties it inherits from CubeHeader. All properties share one flat index
 * space. Indices below m_IndexOffset are forwarded to the superclass, and the rest map onto the
 * local arrays built in the static block. Each width getter returns the locally set field when
 * there is one, and otherwise resolves a default through getDefaultPropertyValue. cacheProperties
 * can store those defaults back as local values, while copyAttrs and copyInto carry only locally
 * set fields.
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

public class CubeRow
	extends CubeHeader
	implements IBean, PropertyImplementor
{
	public CubeRow()
	{
		super();
	}

	/**
	 * No member of this element is reported as hidden.
	 */
	public static boolean isHidden(String m)
	{
		return false;
	}
	public String getTagName()
	{
		return "cube-row";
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
		// Attributes are written only for locally set values, so a width that comes from a default
		// produces no attribute; superclass attributes are appended afterwards.
		if (m_WidthOverrideType != null)
			e.setAttribute("width-override-type", m_WidthOverrideType);
		if (m_WidthOverride != null)
			e.setAttribute("width-override", m_WidthOverride.toString());
		super.copyAttrs(e);
	}
	public Object shallowCopy() throws InstantiationException, IllegalAccessException
	{
		return super.shallowCopy();
	}
	/**
	 * Walks every global index, inherited ones included, and stores the resolved default wherever
	 * no local value is set, so later reads no longer go through style lookup; for the two local
	 * properties a null default leaves the field unset.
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
	public String getWidthOverrideType()
	{
		if (m_WidthOverrideType != null)
		{
			return m_WidthOverrideType;
		}

		// m_IndexOffset + 1 - 1 is the global index of the first local property,
		// WidthOverrideType.
		return (String)getDefaultPropertyValue(m_IndexOffset + 1 - 1);
	}
	public void setWidthOverrideType(String value)
	{
		m_WidthOverrideType = value;
	}
	protected String m_WidthOverrideType;
	public int getWidthOverride()
	{
		Integer ret = m_WidthOverride;

		if (ret == null)
		{
			// Global index of the second local property; with CubeHeader holding N properties this
			// is N + 1.
			ret =  (Integer)(getDefaultPropertyValue(m_IndexOffset + 2 - 1));
		}

		return ret;
	}
	public void setWidthOverride(int value)
	{
		// Negative widths are clamped, so -5 is stored as 0.
		if (value < 0)
			value = 0;
		m_WidthOverride = Integer.valueOf(value);
	}
	public void setWidthOverride(Integer value)
	{
		// Null is kept and means no local value, so getWidthOverride falls back to the default.
		if (value != null && value < 0)
			value = 0;
		m_WidthOverride = value;
	}
	protected Integer m_WidthOverride;
	public void getPropertyNames(Set<Name> v)
	{
		v.addAll(Arrays.asList(m_PropertyNames));
		super.getPropertyNames(v);
	}
	public int getPropertyCount()
	{
		// Counts inherited and local properties together: with N inherited properties this returns
		// N + 2.
		return m_IndexOffset + m_PropertyNameStrings.length;
	}
	static public int getStaticPropertyCount()
	{
		// Static form of the count, so a subclass can take it as its index offset the way
		// m_IndexOffset here takes CubeHeader's count.
		return m_IndexOffset + m_PropertyNameStrings.length;
	}
	public int getPropertyIndex(String val)
	{
		// Local names are matched first and only a miss goes to the superclass, so a local name
		// shadows an equal inherited one.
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

		// The local slot is the global index minus the offset; an index past the two local slots
		// throws ArrayIndexOutOfBoundsException.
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
				// The index is reduced to its local position before the switch, so both error
				// messages below report the local index, not the global one.
				index -= m_IndexOffset;
				switch (index)
				{
case 0:
				setWidthOverrideType((String)val);
				break;
case 1:
				setWidthOverride((Integer)val);
				break;
default:
				throw new  IllegalArgumentException("No such property index: " + index + " in " + getClass());
				}

			}
			catch (Exception e)
			{
				// Any failure, such as a ClassCastException from a value of the wrong type or the
				// unknown-index exception above, is rethrown as IllegalArgumentException naming
				// the value and its class.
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
		// True only when the value is set on this element itself, not resolved from a style,
		// parent or default.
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
			return m_WidthOverrideType;
case 1:
			return m_WidthOverride;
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


		// The parent is consulted only for properties StyleManager marks as inherited; other
		// properties skip straight to the style defaults.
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
	 * Local names in index order; a name's position here plus m_IndexOffset is the global index
	 * used by the switch statements.
	 */
	private static String[] m_PropertyNameStrings =
	{
		"CubeRow.WidthOverrideType".intern(),
		"CubeRow.WidthOverride".intern(),
	};
	/**
	 * Type names parallel to m_PropertyNameStrings, read by the same loop index, so both arrays
	 * must stay in the same order.
	 */
	private static String[] m_PropertyTypeStrings =
	{
		"Choice.WidthOverride",
		"Twip",
	};
	private static int m_IndexOffset;
	private static Name[] m_PropertyNames;
	private static PropertyType[] m_PropertyTypes;
	static
	{
		try
		{
			// The offset is the superclass's total property count, so local indices start right
			// after the inherited ones.
			m_IndexOffset = CubeHeader.getStaticPropertyCount();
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
	public CubeRow deepCopy()
	{
		CubeRow ret = new CubeRow();

		// copyInto copies superclass state first and then the two local fields; String and Integer
		// are immutable, so sharing the references is enough.
		copyInto(ret);
		return ret;
	}
	protected void copyInto(CubeRow c)
	{
		super.copyInto(c);
		c.m_WidthOverrideType = m_WidthOverrideType;
		c.m_WidthOverride = m_WidthOverride;
	}
}
