/*
 * Models a reference to a stylesheet by name, with the name as its single bean property and an
 * optional transient RMLFileObject alongside it. Changing the name through setName or
 * setPropertyValue drops any attached file; setFile attaches one again. The property tables work
 * as in the other model classes, but this class has no defaults, and a lookup by an unknown name
 * returns null instead of throwing. shallowCopy carries only the file, while deepCopy carries both
 * the name and the file.
 */
package com.alvator.report2.raw.model;

import com.alvator.arch.ElxLoggerJ;
import com.alvator.i18n.Name;
import org.jdom2.Element;
import com.alvator.property.Property;
import com.alvator.property.PropertyImplementor;
import com.alvator.property.PropertyType;
import com.alvator.repository.RMLFileObject;
import com.alvator.sax.BeanUtil;
import com.alvator.sax.IBean;

import java.util.Arrays;
import java.util.Set;

/**
 * Model class for the stylesheet-ref RML tag.
 */

public class StylesheetRef implements IBean, PropertyImplementor
{
    private static ElxLoggerJ m_Log = ElxLoggerJ.getLogger (StylesheetRef.class);

    protected static void logError (String msg)
    {
      m_Log.error (msg);
    }

    protected static void logError (String msg, Throwable t)
    {
      m_Log.error (msg, t);
    }

    protected static void logInfo (String msg)
    {
      m_Log.info (msg);
    }

  protected boolean m_IsLoaded;

  public static boolean isHidden (String methodName)
  {
    return false;
  }

  public String getTagName()
  {
      return "stylesheet-ref";
  }

  public void loaded ()
  {
      m_IsLoaded = true;
  }

  public void dispose()
  {
  }

  public void copyAttrs (Element e)
  {
      // Only the name is written; the attached file is never serialized to the element.
      if (m_Name != null)
          e.setAttribute ("name", m_Name);
  }

  public Object shallowCopy ()
      throws InstantiationException, IllegalAccessException
  {
        // The copy keeps the file but not the name, so its toString and getName return null.
        StylesheetRef result = (StylesheetRef) getClass ().newInstance ();
        result.m_File = m_File;
        return result;
  }

  /**
   * Returns null when no name has been set.
   */
  public String toString ()
  {
      return m_Name;
  }

  public RMLFileObject getFile ()
  {
        return m_File;
  }

  public void setFile (RMLFileObject f)
  {
        m_File = f;
  }

  /**
   * Since defaults are always null, an unset name gets null written back through setPropertyValue,
   * which also clears m_File.
   */
  public void cacheProperties ()
  {
    int count = getPropertyCount ();
    for (int i = 0; i < count; i++)
    {
      Object val = getLocalPropertyValue (i);
      if (val == null)
        setPropertyValue (i, getDefaultPropertyValue (i));
    }
  }
  public String  getName ()
  {
    if (m_Name != null)
      return m_Name;
      
    // The default is always null, so an unnamed reference returns null.
    return (String) getDefaultPropertyValue(m_IndexOffset + 1 - 1);
  }
  /**
   * The attached file is dropped on every call, even when the trimmed name is unchanged.
   */
  public void        setName (String o)
  {
    m_Name =  o;
    if (m_Name != null)
      m_Name = m_Name.trim ();
    m_File = null;
  }
  
  // Implementation of PropertyImplementor
  public void  getPropertyNames (Set<Name> hs)
  {
    hs.addAll (Arrays.asList (m_PropertyNames));
  }
  public int  getPropertyCount ()
  {
    return m_IndexOffset + m_PropertyNameStrings.length;
  }
  public static int  getStaticPropertyCount ()
  {
    return m_IndexOffset + m_PropertyNameStrings.length;
  }
  public int  getPropertyIndex (String name)
  {
    int  index = BeanUtil.indexOf (name, m_PropertyNameStrings);
    if (index < 0)
      throw new IllegalArgumentException ("Name: " + name + " not found in " + getClass ().getName ());
      
    return m_IndexOffset + index;
  }
  public Property getProperty (Name name)
  {
    int index = BeanUtil.indexOf (name.getName (), m_PropertyNameStrings);
    if (index < 0)
      throw new IllegalArgumentException ("Name: " + name.getName () + " not found in " + getClass ().getName ());
    index += m_IndexOffset;
    return new Property (this, index);
  }
  public Name getPropertyName (int index)
  {
    return m_PropertyNames [index - m_IndexOffset];
  }
  public PropertyType getPropertyType (int index)
  {
    return m_PropertyTypes [index - m_IndexOffset];
  }
  public void     setPropertyValue (int index, Object val)
  {
    try
    {
      index -= m_IndexOffset;
      switch (index)
      {
        case 0:
          m_Name = (String) val;
          if (m_Name != null)
            m_Name = m_Name.trim ();
          m_File = null;
          break;
        default:
          throw new IllegalArgumentException ("No such property index: " + index + " in " + getClass ());
      }
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException ("Error setting " + index + " with " + val + "(" + (val == null ? "null" : val.getClass ()) + ") : " + e);
    }
  }
  /**
   * Unknown names yield null here rather than an exception.
   */
  public Object   getPropertyValue (Name name)
  {
    int  index = BeanUtil.indexOf (name.getName (), m_PropertyNameStrings);
    if (index < 0)
      return null;
    else
      return getPropertyValue (m_IndexOffset + index);
  }
  public Object   getPropertyValue (int index)
  {
    Object result = getLocalPropertyValue (index);
    if (result == null)
      result = getDefaultPropertyValue (index);
    return result;
  }
  public boolean  isLocalPropertyValue (int index)
  {
    return (getLocalPropertyValue (index) != null);
  }
  public boolean  isPropertyEditable (int index)
  {
    return true;
  }
  protected Object  getLocalPropertyValue (int index)
  {
    switch (index - m_IndexOffset)
    {
        case 0:
            return m_Name;
        default:
            throw new IllegalArgumentException ("No such property index " + index 
                + " in " + getClass ());
    }
  }
  /**
   * No defaults exist, so getPropertyValue returns only the local value.
   */
  protected Object  getDefaultPropertyValue (int index)
  {
    return null;
  }

  // Private fields
  private static String             m_PropertyNameStrings [] = 
  {
    "StylesheetRef.Name".intern (),
  };
  private static String             m_PropertyTypeStrings [] = 
  {
    "String",
  };
  private static int                m_IndexOffset = 0;
  private static Name               m_PropertyNames [];
  private static PropertyType       m_PropertyTypes [];

  static
  {
    try
    {
      int  count = m_PropertyNameStrings.length;
      m_PropertyNames = new Name [count];
      m_PropertyTypes = new PropertyType [count];
      for (int i = 0; i < count; i++)
      {
        m_PropertyNames [i] = BeanUtil.getName (m_PropertyNameStrings [i]);
        m_PropertyTypes [i] = BeanUtil.getType (m_PropertyTypeStrings [i]);
      }
    }
    catch (Throwable e)
    {
      logError ("Error in property initialization", e);
    }
  }
  
  // Accessor methods for the field
  public static int getIndexOffset ()
  {
    return m_IndexOffset;
  }
  protected String             m_Name;

    /**
     * transient, so Java serialization skips it.
     */
    protected transient RMLFileObject m_File;

  public StylesheetRef deepCopy ()
  {
    StylesheetRef result = new StylesheetRef ();
    copyInto (result);
    return result;
  }
  /**
   * The file reference is shared with the copy, not duplicated.
   */
  protected void  copyInto (StylesheetRef o)
  {
    o.m_Name = m_Name;
    o.m_File = m_File;
  }
}
