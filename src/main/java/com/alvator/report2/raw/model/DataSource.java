/*
 * Holds two trimmed strings for a data-source element: its name and its data-source-name.
 * copyAttrs writes each as an attribute only when it is non-null. deepCopy copies both through
 * copyInto, while shallowCopy returns an instance with neither set.
 */
package com.alvator.report2.raw.model;

import org.jdom2.Element;
import com.alvator.sax.IBean;

/**
 * Model class for the data-source RML tag: a name used by sections, and the repository path of
 * the ds:datasource file it stands for.
 */

public class DataSource implements IBean
{
  public String getTagName ()
  {
      return "data-source";
  }

  public void loaded ()
  {
  }

  public void dispose ()
  {
  }

  public void copyAttrs (Element e)
  {
      if (m_Name != null)
          e.setAttribute ("name", m_Name);
      if (m_DataSourceName != null)
          e.setAttribute ("data-source-name", m_DataSourceName);
  }

  public Object shallowCopy ()
      throws InstantiationException, IllegalAccessException
  {
        return getClass ().newInstance ();
  }

  public String getName ()
  {
    return m_Name;
  }
  public void setName (String o)
  {
    m_Name = o;
    if (m_Name != null)
      m_Name = m_Name.trim ();
  }

  public String getDataSourceName ()
  {
    return m_DataSourceName;
  }
  /**
   * Trims like setName, so " sales.ds " is stored as "sales.ds"; a null stays null and is then
   * left out of the attributes.
   */
  public void setDataSourceName (String o)
  {
    m_DataSourceName = o;
    if (m_DataSourceName != null)
      m_DataSourceName = m_DataSourceName.trim ();
  }


  protected String m_Name;
  protected String m_DataSourceName;

  public DataSource deepCopy ()
  {
    DataSource result = new DataSource ();
    copyInto (result);
    return result;
  }
  protected void  copyInto (DataSource o)
  {
    o.m_Name = m_Name;
    o.m_DataSourceName = m_DataSourceName;
  }
}
