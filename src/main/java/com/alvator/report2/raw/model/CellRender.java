/*
 * Represents the cell-render tag as an attribute-free bean whose load, dispose and copyAttrs hooks
 * are empty.
 */
package com.alvator.report2.raw.model;

import org.jdom2.Element;
import com.alvator.sax.IBean;

/**
 * Model class for the cell-render RML tag of a cube measure.
 */

public class CellRender implements IBean
{
  public String getTagName ()
  {
      return "cell-render";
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

  public Object shallowCopy ()
      throws InstantiationException, IllegalAccessException
  {
        return getClass ().newInstance ();
  }



  /**
   * copyInto copies nothing, so the result matches a newly constructed instance.
   */
  public CellRender deepCopy ()
  {
    CellRender result = new CellRender ();
    copyInto (result);
    return result;
  }
  protected void  copyInto (CellRender o)
  {
  }
}
