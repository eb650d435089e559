/*
 * Represents a cube-level element that holds no attributes or fields: copyAttrs writes nothing,
 * and shallowCopy and deepCopy each return an empty instance.
 */
package com.alvator.report2.raw.model;

import org.jdom2.Element;
import com.alvator.sax.IBean;

/**
 * Model class for a level of a cube-row or cube-column.
 */

public class CubeLevel implements IBean
{
  public String getTagName ()
  {
      return "cube-level";
  }

  public void loaded ()
  {
  }

  public void dispose ()
  {
  }

  public void copyAttrs (Element e)
  {
  }

  /**
   * Uses the runtime class, so a subclass gets an instance of its own type.
   */
  public Object shallowCopy ()
      throws InstantiationException, IllegalAccessException
  {
        return getClass ().newInstance ();
  }



  public CubeLevel deepCopy ()
  {
    CubeLevel result = new CubeLevel ();
    copyInto (result);
    return result;
  }
  protected void  copyInto (CubeLevel o)
  {
  }
}
