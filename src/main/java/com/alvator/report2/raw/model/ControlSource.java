package com.alvator.report2.raw.model;

import org.jdom2.Element;
import com.alvator.sax.IBean;

/**
 * Model class for the control-source RML tag: where an element takes its content from. The type
 * says how the text is read ("Literal" text, a "URL", a data column, a script); the text is the
 * element's content.
 */
public class ControlSource implements IBean
{
  public String getTagName ()
  {
      return "control-source";
  }

  public void loaded ()
  {
  }

  public void dispose ()
  {
  }

  public void copyAttrs (Element e)
  {
      if (m_Type != null)
          e.setAttribute ("type", m_Type);
  }

  /**
   * Carries the type and text over: Field changes the copy, never the shared original.
   */
  public Object shallowCopy ()
      throws InstantiationException, IllegalAccessException
  {
        ControlSource result = getClass ().newInstance ();
        result.m_Type = m_Type;
        result.m_Text = m_Text;
        return result;
  }

  public String toString ()
  {
      return getDisplayNameValue ();
  }

  public String getType ()
  {
      return m_Type;
  }

  public void setType (String type)
  {
      m_Type = type;
      if (m_Type != null)
          m_Type = m_Type.trim ();
  }

  public String getText ()
  {
      return m_Text;
  }

  public void setText (String text)
  {
      m_Text = text;
  }

  /**
   * Appends character data as the reader delivers it.
   */
  public void addText (String text)
  {
      if (m_Text == null)
          m_Text = text;
      else if (text != null)
          m_Text = m_Text + text;
  }

  /**
   * The text as a URL when the type is "URL", else null.
   */
  public String getURL ()
  {
      if ("URL".equals (m_Type) && m_Text != null)
          return m_Text.trim ();
      return null;
  }

  /**
   * Type and text for messages, e.g. "URL: images/logo.png".
   */
  public String getDisplayNameValue ()
  {
      return m_Type + ": " + m_Text;
  }

  protected String m_Type;
  protected String m_Text;

  public ControlSource deepCopy ()
  {
    ControlSource result = new ControlSource ();
    copyInto (result);
    return result;
  }
  protected void  copyInto (ControlSource o)
  {
    o.m_Type = m_Type;
    o.m_Text = m_Text;
  }
}
