/*
 * Gives a model element a style name, exposed as its only indexed bean property, and a resolved
 * IStyle object. Setting the name through setStyleName, setPropertyValue or loaded trims it and
 * calls cacheStyle, which fetches the style from the subclass's resource provider. Value lookups
 * fall through a chain: the local value, the cached style, the parent element for inherited names,
 * the provider's style named by getDefaultStyle, and finally DefaultStyle.current(). Static tables
 * map property names to absolute indices, shifted by m_IndexOffset, which is zero here. Subclasses
 * supply the provider, the parent and deepCopy.
 */
package com.alvator.report2.raw.model;

import com.alvator.arch.ElxLoggerJ;
import com.alvator.i18n.Name;
import org.jdom2.Element;
import com.alvator.property.DefaultStyle;
import com.alvator.property.IStyle;
import com.alvator.property.Property;
import com.alvator.property.PropertyImplementor;
import com.alvator.property.PropertyType;
import com.alvator.report2.raw.StyleManager;
import com.alvator.sax.BeanUtil;
import com.alvator.sax.IBean;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Set;

/**
 * Abstract base class for RML model classes that carry
 * a named style. It provides common functionality
 * for these classes.
 */

public abstract class StyledElement implements IBean, PropertyImplementor,
    IStyledElement
{
    private static ElxLoggerJ m_Log = ElxLoggerJ.getLogger (StyledElement.class);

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

  /**
   * Set to true by loaded().
   */
  protected boolean m_IsLoaded;

  public static boolean isHidden (String methodName)
  {
    return false;
  }

  public String getTagName()
  {
      return "styled-element";
  }

  /**
   * Resolves the style once loading has set the name, so m_Style matches what was read.
   */
  public void loaded ()
  {
      m_IsLoaded = true;
      cacheStyle ();
  }

  public void dispose()
  {
  }

  /**
   * The name is only null before cacheStyle has run; afterwards an unnamed element holds "" and so
   * writes an empty style attribute.
   */
  public void copyAttrs (Element e)
  {
        if (m_StyleName != null)
            e.setAttribute ("style", m_StyleName);
  }

  /**
   * Makes a blank instance through the no-arg constructor and copies no state; reflection failures
   * are rethrown as InstantiationException so callers only meet the declared exceptions.
   */
  public Object shallowCopy ()
      throws InstantiationException, IllegalAccessException
  {
      try
      {
          return getClass ().getDeclaredConstructor ().newInstance ();
      }
      catch (NoSuchMethodException e)
      {
          throw new InstantiationException ("shallowCopy: " + e);
      }
      catch (InvocationTargetException e)
      {
          throw new InstantiationException ("shallowCopy: " + e);
      }
  }

  /**
   * A null name becomes "" so the provider is never asked for a null style; without a provider,
   * m_Style keeps whatever it held before.
   */
  protected void cacheStyle ()
  {
      if (m_StyleName == null)
          m_StyleName = "";

      IResourceProvider res = getResourceProvider ();
      if (res != null)
          m_Style = res.getStyle (m_StyleName);
  }

  /**
   * Name of the provider style used as the last fallback before DefaultStyle, by default the tag
   * name, e.g. "styled-element".
   */
  protected String getDefaultStyle ()
  {
        return getTagName ();
  }

  public abstract IResourceProvider getResourceProvider ();
  public abstract IStyledElement getParentStyledElement ();

  /**
   * For each slot with no local value, stores the resolved default; for the style name this runs
   * setPropertyValue, which trims the name and calls cacheStyle again.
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
  public String  getStyleName ()
  {
    if (m_StyleName != null)
      return m_StyleName;
      
    // The index works out to m_IndexOffset, the style-name slot, so an unset name is looked up
    // through the style chain.
    return (String) getDefaultPropertyValue(m_IndexOffset + 1 - 1);
  }
  /**
   * Trims, so " Heading " becomes "Heading", then resolves m_Style again.
   */
  public void        setStyleName (String o)
  {
    m_StyleName =  o;
    if (m_StyleName != null)
      m_StyleName = m_StyleName.trim ();
      
    cacheStyle ();
  }
  
  // Implementation of PropertyImplementor
  public void  getPropertyNames (Set<Name> hs)
  {
    hs.addAll (Arrays.asList (m_PropertyNames));
  }
  public int  getPropertyCount ()
  {
    // Absolute indices run from the offset up to the end of the table: 0 + 1 gives one property
    // here.
    return m_IndexOffset + m_PropertyNameStrings.length;
  }
  public static int  getStaticPropertyCount ()
  {
    return m_IndexOffset + m_PropertyNameStrings.length;
  }
  public int  getPropertyIndex (String name)
  {
    // Unknown names throw instead of returning a negative index.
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
    // Absolute indices are turned into table slots by subtracting the offset; an index outside the
    // table throws ArrayIndexOutOfBoundsException.
    return m_PropertyNames [index - m_IndexOffset];
  }
  public PropertyType getPropertyType (int index)
  {
    return m_PropertyTypes [index - m_IndexOffset];
  }
  /**
   * Only relative slot 0 is accepted. Any failure, including the ClassCastException from a
   * non-String value and the exception from the default branch, is wrapped in a new
   * IllegalArgumentException whose message carries the relative index.
   */
  public void     setPropertyValue (int index, Object val)
  {
    try
    {
      index -= m_IndexOffset;
      switch (index)
      {
        case 0:
          m_StyleName = (String) val;
          if (m_StyleName != null)
            m_StyleName = m_StyleName.trim ();
          cacheStyle ();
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
   * Names in the table take the indexed path; any other name, such as a style attribute, has no
   * local value and goes straight through the style chain.
   */
  public Object   getPropertyValue (Name name)
  {
    int  index = BeanUtil.indexOf (name.getName (), m_PropertyNameStrings);
    if (index < 0)
    {
      Object result = null;

      if (m_Style != null)
        result = m_Style.getValue (name);

      if (result == null)
      {
          // Only names that StyleManager marks as inherited ask the parent, whose own lookup may
          // climb further up the tree.
          if (StyleManager.isInherited(name))
          {
              IStyledElement p = getParentStyledElement ();
              if (p != null)
                  result = p.getPropertyValue (name);
          }
      }

      if (result == null)
      {
              IResourceProvider res = getResourceProvider ();
              if (res != null)
              {
                  IStyle style = res.getStyle (getDefaultStyle ());
                  if (style != null)
                      result = style.getValue (name);
              }
      }

      // Last resort; the result can still be null.
      if (result == null)
        result = DefaultStyle.current ().getValue (name);

      return result;
    }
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
  /**
   * Any index other than the style-name slot throws.
   */
  protected Object  getLocalPropertyValue (int index)
  {
    switch (index - m_IndexOffset)
    {
        case 0:
            return m_StyleName;
        default:
            throw new IllegalArgumentException ("No such property index " + index 
                + " in " + getClass ());
    }
  }
  /**
   * Same chain as the lookup by name, keyed by the Name stored at this index.
   */
  protected Object  getDefaultPropertyValue (int index)
  {
    Object result = null;
    Name name = m_PropertyNames [index - m_IndexOffset];

      if (m_Style != null)
        result = m_Style.getValue (name);

      if (result == null)
      {
          if (StyleManager.isInherited(name))
          {
              IStyledElement p = getParentStyledElement ();
              if (p != null)
                  result = p.getPropertyValue (name);
          }
      }

      if (result == null)
      {
              IResourceProvider res = getResourceProvider ();
              if (res != null)
              {
                  IStyle style = res.getStyle (getDefaultStyle ());
                  if (style != null)
                      result = style.getValue (name);
              }
      }

      if (result == null)
        result = DefaultStyle.current ().getValue (name);

    return result;
  }

  // Private fields
  private static String             m_PropertyNameStrings [] = 
  {
    "StyledElement.StyleName".intern (),
  };
  private static String             m_PropertyTypeStrings [] = 
  {
    "Choice.Style",
  };
  /**
   * With a zero offset, absolute and table indices are the same.
   */
  private static int                m_IndexOffset = 0;
  private static Name               m_PropertyNames [];
  private static PropertyType       m_PropertyTypes [];

  /**
   * Fills the Name and PropertyType arrays in step with the string tables; any error is logged and
   * class loading goes on, so later lookups may meet null entries.
   */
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
  protected String             m_StyleName;
  protected IStyle             m_Style;

  public abstract StyledElement deepCopy ();
  /**
   * m_Style is not copied, so the target keeps its own resolved style until its name is cached
   * again.
   */
  protected void  copyInto (StyledElement o)
  {
    o.m_StyleName = m_StyleName;
  }

  /**
   * theStyle must be non-null; the style name is taken from the style so name and style stay in
   * step.
   */
  public void setStyle (IStyle theStyle)
  {
    // Unlike setStyleName, the name is neither trimmed nor looked up through a provider.
    m_Style = theStyle;
    m_StyleName = theStyle.getName();
  }

  public IStyle getStyle ()
  {
    return m_Style;
  }
}
