/*
 * Groups the parameters for one mime type in a render-details element, in list order. loaded and
 * dispose pass on to each parameter, and dispose then drops the list. deepCopy gives the copy its
 * own list of copied parameters.
 */
package com.alvator.report2.raw.model;

import org.jdom2.Element;
import com.alvator.sax.IBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class for the render-details RML tag: the parameters of the output of one mime type.
 */
public class RenderDetails implements IBean
{
  public RenderDetails ()
  {
  }

  public RenderDetails (String mimeType)
  {
      m_MimeType = mimeType;
  }


  public String getTagName ()
  {
      return "render-details";
  }

  public void loaded ()
  {
      for (IBean bean : m_Parameter)
          bean.loaded ();
  }

  public void dispose ()
  {
      if (m_Parameter != null)
      {
          for (IBean bean : m_Parameter)
              bean.dispose ();
      }
      m_Parameter = null;
  }

  public void copyAttrs (Element e)
  {
      if (m_MimeType != null)
          e.setAttribute ("mime-type", m_MimeType);
  }

  public Object shallowCopy ()
      throws InstantiationException, IllegalAccessException
  {
        return getClass ().newInstance ();
  }

  public String getMimeType ()
  {
    return m_MimeType;
  }
  public void setMimeType (String o)
  {
    m_MimeType = o;
    if (m_MimeType != null)
      m_MimeType = m_MimeType.trim ();
  }

  public void addParameter (Parameter p)
  {
    m_Parameter.add (p);
  }

  /**
   * Sets the value of the first parameter with the key, or adds an enabled parameter.
   */
  public void setParameterValue (String key, String value)
  {
    // Keys match exactly and case-sensitively, and only the first match changes. Example: with
    // "dpi"="72" present, setting "dpi" to "300" updates that parameter; setting "scale" appends a
    // new one.
    for (Parameter p : m_Parameter)
    {
      if (key.equals (p.getKey ()))
      {
        p.setValue (value);
        return;
      }
    }
    Parameter p = new Parameter (key, value);
    // An explicit TRUE makes copyAttrs write enabled="Yes" instead of leaving the attribute out.
    p.setEnabled (Boolean.TRUE);
    m_Parameter.add (p);
  }

  protected String m_MimeType;
  protected List<Parameter> m_Parameter = new ArrayList<Parameter> ();

  public RenderDetails deepCopy ()
  {
    RenderDetails result = new RenderDetails ();
    copyInto (result);
    return result;
  }
  protected void  copyInto (RenderDetails o)
  {
    o.m_MimeType = m_MimeType;
    // A fresh list of deep-copied parameters, so the copy and the original never share Parameter
    // objects.
    o.m_Parameter = new ArrayList<Parameter> ();
    for (Parameter p : m_Parameter)
      o.m_Parameter.add (p.deepCopy ());
  }
}
