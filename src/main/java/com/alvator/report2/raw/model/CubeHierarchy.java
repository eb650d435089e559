/*
 * Holds the name attribute of a cube-hierarchy element: setName trims it, copyAttrs writes it only
 * when set, and deepCopy carries it into a new instance through copyInto.
 */
package com.alvator.report2.raw.model;

import org.jdom2.Element;
import com.alvator.sax.IBean;

/**
 * Model class for the cube-hierarchy RML tag.
 */

public class CubeHierarchy implements IBean
{
  public String getTagName ()
  {
      return "cube-hierarchy";
  }

  public void loaded ()
  {
  }

  public void dispose ()
  {
  }

  public void copyAttrs (Element e)
  {
      if (m_Name != null)
          e.setAttribute ("name", m_Name);
  }

  /**
   * Gives a blank instance of the runtime class; unlike deepCopy, the name is not carried over.
   */
  public Object shallowCopy ()
      throws InstantiationException, IllegalAccessException
  {
        return getClass ().newInstance ();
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


  protected String m_Name;

  public CubeHierarchy deepCopy ()
  {
    CubeHierarchy result = new CubeHierarchy ();
    copyInto (result);
    return result;
  }
  protected void  copyInto (CubeHierarchy o)
  {
    o.m_Name = m_Name;
  }
}
