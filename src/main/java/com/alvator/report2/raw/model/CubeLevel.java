package com.alvator.report2.raw.model;

import com.alvator.arch.ElxLoggerJ;
import org.jdom2.Element;
import com.alvator.sax.IBean;

/**
 * Model class for a level of a cube-row or cube-column.
 */

public class CubeLevel implements IBean
{
    private static ElxLoggerJ m_Log = ElxLoggerJ.getLogger (CubeLevel.class);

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
      return "cube-level";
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
