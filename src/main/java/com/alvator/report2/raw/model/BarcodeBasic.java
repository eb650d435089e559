package com.alvator.report2.raw.model;

import com.alvator.arch.ElxLoggerJ;
import org.jdom2.Element;
import com.alvator.sax.IBean;

/**
 * Model class for the barcode-basic RML tag of a barcode.
 */

public class BarcodeBasic implements IBean
{
    private static ElxLoggerJ m_Log = ElxLoggerJ.getLogger (BarcodeBasic.class);

    protected static void logError (String msg)
    {
      m_Log.error (msg);
    }

  protected boolean m_IsLoaded;

  public static boolean isHidden (String nsUri)
  {
    return false;
  }

  public String getTagName ()
  {
      return "barcode-basic";
  }

  public void loaded ()
  {
      m_IsLoaded = true;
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
