/*
 * Represents a metadata element with no attributes or fields: copyAttrs writes nothing, and both
 * copy methods return an empty instance.
 */
package com.alvator.report2.raw.model;

import org.jdom2.Element;
import com.alvator.sax.IBean;

/**
 * Model class for the metadata RML tag.
 */

public class Metadata implements IBean
{
  public String getTagName ()
  {
      return "metadata";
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
   * Uses the runtime class, so a subclass gets its own type.
   */
  public Object shallowCopy ()
      throws InstantiationException, IllegalAccessException
  {
        return getClass ().newInstance ();
  }



  public Metadata deepCopy ()
  {
    Metadata result = new Metadata ();
    copyInto (result);
    return result;
  }
  protected void  copyInto (Metadata o)
  {
  }
}
