/*
 * Holds the pattern attribute of a format element, trimmed on set and written by copyAttrs only
 * when non-null. deepCopy carries the pattern into a new Format; shallowCopy gives an instance of
 * the runtime class with no pattern.
 */
package com.alvator.report2.raw.model;

import org.jdom2.Element;
import com.alvator.sax.IBean;

/**
 * Model class for the format RML tag: the pattern a value is formatted with.
 */

public class Format implements IBean
{
  public String getTagName ()
  {
      return "format";
  }

  public void loaded ()
  {
  }

  public void dispose ()
  {
  }

  public void copyAttrs (Element e)
  {
      if (m_Pattern != null)
          e.setAttribute ("pattern", m_Pattern);
  }

  public Object shallowCopy ()
      throws InstantiationException, IllegalAccessException
  {
        return getClass ().newInstance ();
  }

  public String getPattern ()
  {
    return m_Pattern;
  }
  /**
   * Trimming keeps blanks around the attribute text out of the pattern.
   */
  public void setPattern (String o)
  {
    m_Pattern = o;
    if (m_Pattern != null)
      m_Pattern = m_Pattern.trim ();
  }


  protected String m_Pattern;

  public Format deepCopy ()
  {
    Format result = new Format ();
    copyInto (result);
    return result;
  }
  protected void  copyInto (Format o)
  {
    o.m_Pattern = m_Pattern;
  }
}
