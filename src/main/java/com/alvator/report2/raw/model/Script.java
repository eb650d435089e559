package com.alvator.report2.raw.model;

import org.jdom2.Element;
import com.alvator.sax.IBean;

/**
 * Model class for a script element. The tag is held per instance (render-if, on-render-begin,
 * on-render-end, on-layout, function-definitions, script); the script is the element's text.
 */
public class Script implements IBean
{
  /**
   * True for no script or a script of blanks only.
   */
  public static boolean isEmpty (Script script)
  {
    return script == null || script.m_Text == null || script.m_Text.trim ().length () == 0;
  }

  public String getTagName ()
  {
      return m_TagName;
  }

  public void setTagName (String tagName)
  {
      m_TagName = tagName;
  }

  public void loaded ()
  {
  }

  public void dispose ()
  {
  }

  /**
   * A script has no attributes; its text is the element's content.
   */
  public void copyAttrs (Element e)
  {
  }

  public Object shallowCopy ()
      throws InstantiationException, IllegalAccessException
  {
        Script result = (Script) getClass ().newInstance ();
        result.m_TagName = m_TagName;
        return result;
  }

  public String toString ()
  {
      return m_Text;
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

  protected String m_TagName = "script";
  protected String m_Text;

  public Script deepCopy ()
  {
    Script result = new Script ();
    copyInto (result);
    return result;
  }
  protected void  copyInto (Script o)
  {
    o.m_TagName = m_TagName;
    o.m_Text = m_Text;
  }
}
