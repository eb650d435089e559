/*
 * Holds a key, a value and a three-state enabled flag for a parameter element. The key is trimmed
 * on set, but the value is kept as given, so blanks in a value survive. A null flag means the
 * attribute was absent: isEnabled then answers true and copyAttrs omits it, while TRUE or FALSE is
 * written as "Yes" or "No".
 */
package com.alvator.report2.raw.model;

import org.jdom2.Element;
import com.alvator.sax.IBean;

/**
 * Model class for the parameter RML tag: a key and its value. A parameter whose enabled attribute
 * is absent counts as enabled.
 */

public class Parameter implements IBean
{
  public Parameter ()
  {
  }

  /**
   * Stores key and value as given, without the trimming that setKey applies; enabled stays null,
   * so isEnabled is true.
   */
  public Parameter (String key, String value)
  {
      m_Key = key;
      m_Value = value;
  }


  public String getTagName ()
  {
      return "parameter";
  }

  public void loaded ()
  {
  }

  public void dispose ()
  {
  }

  public void copyAttrs (Element e)
  {
      if (m_Key != null)
          e.setAttribute ("key", m_Key);
      if (m_Value != null)
          e.setAttribute ("value", m_Value);
      if (m_Enabled != null)
          e.setAttribute ("enabled", m_Enabled.booleanValue () ? "Yes" : "No");
  }

  public Object shallowCopy ()
      throws InstantiationException, IllegalAccessException
  {
        return getClass ().newInstance ();
  }

  public String getKey ()
  {
    return m_Key;
  }
  public void setKey (String o)
  {
    m_Key = o;
    if (m_Key != null)
      m_Key = m_Key.trim ();
  }

  public String getValue ()
  {
    return m_Value;
  }
  public void setValue (String o)
  {
    m_Value = o;
  }

  public boolean isEnabled ()
  {
    return m_Enabled == null || m_Enabled.booleanValue ();
  }
  public void setEnabled (Boolean o)
  {
    m_Enabled = o;
  }


  protected String m_Key;
  protected String m_Value;
  protected Boolean m_Enabled;

  public Parameter deepCopy ()
  {
    Parameter result = new Parameter ();
    copyInto (result);
    return result;
  }
  protected void  copyInto (Parameter o)
  {
    o.m_Key = m_Key;
    o.m_Value = m_Value;
    o.m_Enabled = m_Enabled;
  }
}
