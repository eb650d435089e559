/*
 * Represents a security element with no attributes or fields that also serves as an ISecurity;
 * copyAttrs writes nothing, and both copy methods return an empty instance.
 */
package com.alvator.report2.raw.model;

import com.alvator.arch.ISecurity;
import org.jdom2.Element;
import com.alvator.sax.IBean;

/**
 * Model class for the security RML tag.
 */

public class Security implements IBean, ISecurity
{
  public String getTagName ()
  {
      return "security";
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
   * Uses the runtime class, not Security.
   */
  public Object shallowCopy ()
      throws InstantiationException, IllegalAccessException
  {
        return getClass ().newInstance ();
  }



  public Security deepCopy ()
  {
    Security result = new Security ();
    copyInto (result);
    return result;
  }
  protected void  copyInto (Security o)
  {
  }
}
