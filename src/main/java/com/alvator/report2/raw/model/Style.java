package com.alvator.report2.raw.model;

import com.alvator.i18n.Name;
import org.jdom2.Element;
import com.alvator.property.IStyle;
import com.alvator.sax.IBean;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Model class for the style RML tag: a named set of property values keyed by property name
 * ("TextElement.FontSize"). A value the style does not set comes from its base style, looked up
 * by name in the report the style belongs to.
 */
public class Style implements IBean, IStyle
{
  public String getTagName ()
  {
      return "style";
  }

  public void loaded ()
  {
  }

  public void dispose ()
  {
      m_Values.clear ();
      m_Parent = null;
  }

  /**
   * Writes the name, the base name and each value of a Boolean, Integer, Locale or String
   * property, under its property name; Booleans as "Yes"/"No".
   */
  public void copyAttrs (Element e)
  {
      if (m_Name != null)
          e.setAttribute ("name", m_Name);
      if (m_BaseName != null)
          e.setAttribute ("base-name", m_BaseName);
      for (Map.Entry<Name, Object> entry : m_Values.entrySet ())
      {
          Object v = entry.getValue ();
          if (v instanceof Boolean)
              e.setAttribute (entry.getKey ().getName (), ((Boolean) v).booleanValue () ? "Yes" : "No");
          else if (v instanceof String || v instanceof Integer || v instanceof Locale)
              e.setAttribute (entry.getKey ().getName (), v.toString ());
      }
  }

  public Object shallowCopy ()
      throws InstantiationException, IllegalAccessException
  {
        return getClass ().newInstance ();
  }

  public String toString ()
  {
      return m_Name;
  }

  public String getName ()
  {
    return m_Name;
  }
  public void setName (String o)
  {
    m_Name = o;
    if (m_Name != null)
      m_Name = m_Name.trim ();
  }

  public String getBaseName ()
  {
    return m_BaseName;
  }
  public void setBaseName (String o)
  {
    m_BaseName = o;
    if (m_BaseName != null)
      m_BaseName = m_BaseName.trim ();
  }

  /**
   * The report (or other provider) the base style is looked up in; null detaches the style.
   */
  public void setParent (IResourceProvider parent)
  {
    m_Parent = parent;
  }

  /**
   * Sets the value of a property (an object of the property's type); null removes it.
   */
  public void setValue (Name name, Object value)
  {
    if (value == null)
      m_Values.remove (name);
    else
      m_Values.put (name, value);
  }

  /**
   * The style's own value, else the base style's; null when neither sets the property. A chain of
   * base styles that leads back to a style already asked ends there.
   */
  public Object getValue (Name name)
  {
    Style style = this;
    for (int depth = 0; style != null && depth < MAX_BASE_DEPTH; depth++)
    {
      Object result = style.m_Values.get (name);
      if (result != null)
        return result;
      if (style.m_BaseName == null || style.m_BaseName.length () == 0 || style.m_Parent == null)
        return null;
      IStyle base = style.m_Parent.getStyle (style.m_BaseName);
      if (base == this || base == style)
        return null;
      if (!(base instanceof Style))
        return base == null ? null : base.getValue (name);
      style = (Style) base;
    }
    return null;
  }

  private static final int MAX_BASE_DEPTH = 32;

  protected String m_Name;
  protected String m_BaseName;
  protected transient IResourceProvider m_Parent;
  protected Map<Name, Object> m_Values = new HashMap<Name, Object> ();

  public Style deepCopy ()
  {
    Style result = new Style ();
    copyInto (result);
    return result;
  }
  /**
   * Values are copied one by one; a Script, Format or ControlSource value is deep-copied. The
   * copy gets its parent when it is added to a report.
   */
  protected void  copyInto (Style o)
  {
    o.m_Name = m_Name;
    o.m_BaseName = m_BaseName;
    for (Map.Entry<Name, Object> entry : m_Values.entrySet ())
    {
      Object v = entry.getValue ();
      if (v instanceof Script)
        v = ((Script) v).deepCopy ();
      else if (v instanceof ControlSource)
        v = ((ControlSource) v).deepCopy ();
      else if (v instanceof Format)
        v = ((Format) v).deepCopy ();
      o.m_Values.put (entry.getKey (), v);
    }
  }
}
