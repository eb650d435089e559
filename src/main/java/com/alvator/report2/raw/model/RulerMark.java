/*
 * Represents a ruler-mark element with no attributes or fields: copyAttrs writes nothing, and both
 * copy methods return an empty instance.
 */
package com.alvator.report2.raw.model;

import org.jdom2.Element;
import com.alvator.sax.IBean;

/**
 * Model class for the ruler-mark RML tag, a designer guide.
 */

public class RulerMark implements IBean
{
  public String getTagName ()
  {
      return "ruler-mark";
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



  public RulerMark deepCopy ()
  {
    RulerMark result = new RulerMark ();
    copyInto (result);
    return result;
  }
  protected void  copyInto (RulerMark o)
  {
  }
}
