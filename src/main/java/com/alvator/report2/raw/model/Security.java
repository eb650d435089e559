package com.alvator.report2.raw.model;

import com.alvator.arch.ElxLoggerJ;
import com.alvator.arch.ISecurity;
import org.jdom2.Element;
import com.alvator.sax.IBean;

/**
 * Model class for the security RML tag.
 */

public class Security implements IBean, ISecurity
{
    private static ElxLoggerJ m_Log = ElxLoggerJ.getLogger (Security.class);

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
      return "security";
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
