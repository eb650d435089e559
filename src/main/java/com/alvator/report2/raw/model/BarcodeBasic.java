/*
 * Represents the barcode-basic tag as a bean with no attributes, whose load, dispose and
 * attribute-copy hooks do nothing.
 */
package com.alvator.report2.raw.model;

import org.jdom2.Element;
import com.alvator.sax.IBean;

/**
 * Model class for the barcode-basic RML tag of a barcode.
 */

public class BarcodeBasic implements IBean
{
  public String getTagName ()
  {
      return "barcode-basic";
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
   * Builds the copy reflectively, so the class needs a public no-argument constructor.
   */
  public Object shallowCopy ()
      throws InstantiationException, IllegalAccessException
  {
        return getClass ().newInstance ();
  }



  public BarcodeBasic deepCopy ()
  {
    BarcodeBasic result = new BarcodeBasic ();
    copyInto (result);
    return result;
  }
  protected void  copyInto (BarcodeBasic o)
  {
  }
}
