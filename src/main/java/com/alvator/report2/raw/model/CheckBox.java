/*
 * A check box report element that keeps five properties of its own (on image, off image,
 * horizontal and vertical alignment, and control source) after the indices inherited from
 * RawElement. Every index-based accessor subtracts m_IndexOffset and switches on the local
 * position 0 to 4, in the order of m_PropertyNameStrings. Getters return the locally set field or
 * else resolve a default through the style chain in getDefaultPropertyValue. The element owns its
 * ControlSource objects: it forwards loaded and dispose to them and deep-copies them. It also
 * caches a transient image and a load-error flag, which are reset whenever the on image changes.
 */
package com.alvator.report2.raw.model;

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

import java.awt.Image;
import java.util.Arrays;
import java.util.Set;

public class CheckBox
  extends RawElement
  implements IBean, PropertyImplementor, ICachedImageHolder
{
  protected ControlSource m_OnImage;
  protected ControlSource m_OffImage;
  protected ControlSource m_ControlSource;
  protected String m_HorizontalAlign;
  protected String m_VerticalAlign;
  protected transient Image m_Image;
  protected transient boolean m_LoadError;
  
  /**
   * Growable and Shrinkable are hidden because getPropertyNames also strips them, so they never
   * appear for a check box.
   */
  public static boolean isHidden(String propertyName)
  {
    if (BeanUtil.methodMatches(propertyName, "RawElement.Growable")) {
      return true;
    }
    if (BeanUtil.methodMatches(propertyName, "RawElement.Shrinkable")) {
      return true;
    }
    return false;
  }
  
  public String getTagName()
  {
    return "checkbox";
  }
  
  /**
   * The parent is loaded first, then each owned control source that is set.
   */
  public void loaded()
  {
    super.loaded();
    
    if (m_OnImage != null) {
      m_OnImage.loaded();
    }
    if (m_OffImage != null) {
      m_OffImage.loaded();
    }
    if (m_ControlSource != null) {
      m_ControlSource.loaded();
    }
  }
  
  /**
   * Flushes the cached image and disposes every owned control source. The fields are nulled so a
   * second call does nothing.
   */
  public void dispose()
  {
    if (m_Image != null) {
      m_Image.flush();
      m_Image = null;
    }
    if (m_OnImage != null)
    {
      m_OnImage.dispose();
      m_OnImage = null;
    }
    if (m_OffImage != null)
    {
      m_OffImage.dispose();
      m_OffImage = null;
    }
    if (m_ControlSource != null)
    {
      m_ControlSource.dispose();
      m_ControlSource = null;
    }
  }
  
  public void copyAttrs(Element element)
  {
    if (m_HorizontalAlign != null) {
      element.setAttribute("horizontal-align", m_HorizontalAlign);
    }
    if (m_VerticalAlign != null) {
      element.setAttribute("vertical-align", m_VerticalAlign);
    }
    element.setAttribute("", m_LoadError ? "Yes" : "No");
    
    super.copyAttrs(element);
  }
  
  /**
   * The transient image and load flag are copied by hand, so the copy shares the cached image and
   * its error state.
   */
  public Object shallowCopy()
    throws InstantiationException, IllegalAccessException
  {
    CheckBox copy = (CheckBox)super.shallowCopy();
    
    copy.m_Image = m_Image;
    copy.m_LoadError = m_LoadError;
    return copy;
  }
  
  public Image getImage()
  {
    return m_Image;
  }
  
  public void setImage(Image image)
  {
    m_Image = image;
  }
  
  public boolean isLoadError()
  {
    return m_LoadError;
  }
  
  public void setLoadError(boolean loadError)
  {
    m_LoadError = loadError;
  }
  
  /**
   * Each property without a local value gets its resolved default written back locally, which
   * freezes style and inherited values into this element. For example, a null m_HorizontalAlign
   * with a style value of "center" ends up as "center". Writing index m_IndexOffset also clears
   * the cached image.
   */
  public void cacheProperties()
  {
    int count = getPropertyCount();
    for (int index = 0; index < count; index++)
    {
      Object value = getLocalPropertyValue(index);
      if (value == null)
      {
        value = getDefaultPropertyValue(index);
        setPropertyValue(index, value);
      }
    }
  }
  
  public ControlSource getOnImage()
  {
    if (m_OnImage != null) {
      return m_OnImage;
    }
    // Local index 0 is the on image slot, which is resolved through the style chain when no local
    // value is set.
    return (ControlSource)getDefaultPropertyValue(m_IndexOffset + 1 - 1);
  }
  

  /**
   * A new on image invalidates the cached image and clears the load error so the image is fetched
   * again. Changing the off image leaves the cache alone.
   */
  public void setOnImage(ControlSource onImage)
  {
    m_OnImage = onImage;
    m_Image = null;
    m_LoadError = false;
  }
  
  public ControlSource getOffImage()
  {
    if (m_OffImage != null) {
      return m_OffImage;
    }
    // Local index 1 is the off image slot.
    return (ControlSource)getDefaultPropertyValue(m_IndexOffset + 2 - 1);
  }
  

  public void setOffImage(ControlSource offImage)
  {
    m_OffImage = offImage;
  }
  
  public ControlSource getControlSource()
  {
    if (m_ControlSource != null) {
      return m_ControlSource;
    }
    // Local index 4 is the control source slot.
    return (ControlSource)getDefaultPropertyValue(m_IndexOffset + 5 - 1);
  }
  

  public void setControlSource(ControlSource controlSource)
  {
    m_ControlSource = controlSource;
  }
  
  public String getHorizontalAlign()
  {
    if (m_HorizontalAlign != null) {
      return m_HorizontalAlign;
    }
    // Local index 2 is horizontal alignment.
    return (String)getDefaultPropertyValue(m_IndexOffset + 3 - 1);
  }
  

  public void setHorizontalAlign(String horizontalAlign)
  {
    m_HorizontalAlign = horizontalAlign;
  }
  
  public String getVerticalAlign()
  {
    if (m_VerticalAlign != null) {
      return m_VerticalAlign;
    }
    // Local index 3 is vertical alignment.
    return (String)getDefaultPropertyValue(m_IndexOffset + 4 - 1);
  }
  

  public void setVerticalAlign(String verticalAlign)
  {
    m_VerticalAlign = verticalAlign;
  }
  
  /**
   * Local names are added first and the parent's names second; the hidden pair is removed last so
   * the parent cannot add them back.
   */
  public void getPropertyNames(Set<Name> names)
  {
    names.addAll(Arrays.asList(m_PropertyNames));
    
    super.getPropertyNames(names);
    
    names.remove(Name.apply("RawElement.Growable", ""));
    names.remove(Name.apply("RawElement.Shrinkable", ""));
  }
  

  /**
   * The RawElement count plus the five local properties.
   */
  public int getPropertyCount()
  {
    return m_IndexOffset + m_PropertyNameStrings.length;
  }
  
  public static int getStaticPropertyCount()
  {
    return m_IndexOffset + m_PropertyNameStrings.length;
  }
  
  /**
   * A local name maps above the offset; for example, "Common.VerticalAlignment" sits at local 3
   * and becomes m_IndexOffset + 3. Names not found locally go to the parent.
   */
  public int getPropertyIndex(String name)
  {
    int index = BeanUtil.indexOf(name, m_PropertyNameStrings);
    if (index < 0) {
      return super.getPropertyIndex(name);
    }
    return index + m_IndexOffset;
  }
  
  /**
   * The returned Property is bound to this element and to its absolute index.
   */
  public Property getProperty(Name name)
  {
    int index = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
    if (index < 0) {
      return super.getProperty(name);
    }
    index += m_IndexOffset;
    return new Property(this, index);
  }
  
  /**
   * Indices below m_IndexOffset belong to RawElement. Indices of m_IndexOffset + 5 or more fall
   * outside the local arrays and throw.
   */
  public Name getPropertyName(int index)
  {
    if (index < m_IndexOffset) {
      return super.getPropertyName(index);
    }
    int localIndex = index - m_IndexOffset;
    return m_PropertyNames[localIndex];
  }
  
  public PropertyType getPropertyType(int index)
  {
    if (index < m_IndexOffset) {
      return super.getPropertyType(index);
    }
    int localIndex = index - m_IndexOffset;
    return m_PropertyTypes[localIndex];
  }
  
  /**
   * The catch also wraps the unknown-index exception and any ClassCastException from a wrong value
   * type. Because index has already been reduced, the message shows the local index: an Integer
   * given for m_IndexOffset + 2 reports "Error setting 2".
   */
  public void setPropertyValue(int index, Object value)
  {
    if (index < m_IndexOffset)
    {
      super.setPropertyValue(index, value);
      return;
    }
    try
    {
      index -= m_IndexOffset;
      switch (index)
      {
      case 0: 
        m_OnImage = ((ControlSource)value);
        m_Image = null;
        m_LoadError = false;
        return;
      case 1: 
        m_OffImage = ((ControlSource)value);
        return;
      case 2: 
        m_HorizontalAlign = ((String)value);
        return;
      case 3: 
        m_VerticalAlign = ((String)value);
        return;
      case 4: 
        m_ControlSource = ((ControlSource)value);
        return;
      }
      throw new IllegalArgumentException("No such property index: " + index + " in " + getClass());
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException("Error setting " + index + " with " + value + "(" + (value == null ? null : value.getClass()) + ") : " + e);
    }
  }
  
  /**
   * Local names are turned into absolute indices before the lookup by index.
   */
  public Object getPropertyValue(Name name)
  {
    int index = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
    if (index < 0) {
      return super.getPropertyValue(name);
    }
    return getPropertyValue(m_IndexOffset + index);
  }
  
  /**
   * True only when this element sets the field itself, not when a style supplies it.
   */
  public boolean isLocalPropertyValue(int index)
  {
    return getLocalPropertyValue(index) != null;
  }
  
  /**
   * Returns the raw field, which is null when it is unset. Local indices past 4 throw.
   */
  protected Object getLocalPropertyValue(int index)
  {
    if (index < m_IndexOffset) {
      return super.getLocalPropertyValue(index);
    }
    switch (index - m_IndexOffset)
    {
    case 0: 
      return m_OnImage;
    case 1: 
      return m_OffImage;
    case 2: 
      return m_HorizontalAlign;
    case 3: 
      return m_VerticalAlign;
    case 4: 
      return m_ControlSource;
    }
    throw new IllegalArgumentException("No such property index " + index + " in " + getClass());
  }
  
  /**
   * Lookup order: this element's own style, then the parent element if the property is inherited,
   * then the provider's style named by getDefaultStyle, then the global DefaultStyle. The first
   * non-null value wins.
   */
  protected Object getDefaultPropertyValue(int index)
  {
    if (index < m_IndexOffset) {
      return super.getDefaultPropertyValue(index);
    }
    Object value = null;
    Name name = m_PropertyNames[(index - m_IndexOffset)];
    if (m_Style != null) {
      value = m_Style.getValue(name);
    }
    if ((value == null) && (StyleManager.isInherited(name)))
    {
      IStyledElement parent = getParentStyledElement();
      if (parent != null) {
        value = parent.getPropertyValue(name);
      }
    }
    if (value == null)
    {
      IResourceProvider provider = getResourceProvider();
      if (provider != null)
      {
        IStyle style = provider.getStyle(getDefaultStyle());
        if (style != null) {
          value = style.getValue(name);
        }
      }
    }
    if (value == null) {
      value = DefaultStyle.current().getValue(name);
    }
    return value;
  }
  
  /**
   * The order here fixes each local index and must match the switch cases and getter offsets.
   */
  private static String[] m_PropertyNameStrings = { "CheckBox.OnImage".intern(), "CheckBox.OffImage".intern(), "Common.HorizontalAlignment".intern(), "Common.VerticalAlignment".intern(), "CheckBox.ControlSource".intern() };
  
  /**
   * Parallel to m_PropertyNameStrings: entry i is the type of name i.
   */
  private static String[] m_PropertyTypeStrings = { "ControlSource", "ControlSource", "Choice.HorizontalAlignment", "Choice.VerticalAlignment", "ControlSource" };
  
  private static int m_IndexOffset;
  
  private static Name[] m_PropertyNames;
  
  private static PropertyType[] m_PropertyTypes;
  
  // This class's property indices follow those of RawElement
  static
  {
    try
    {
      // This needs RawElement's static property table to be ready; on failure the error is only
      // logged and the arrays may stay null.
      m_IndexOffset = RawElement.getStaticPropertyCount();
      int count = m_PropertyNameStrings.length;
      m_PropertyNames = new Name[count];
      m_PropertyTypes = new PropertyType[count];
      for (int index = 0; index < count; index++)
      {
        m_PropertyNames[index] = BeanUtil.getName(m_PropertyNameStrings[index]);
        m_PropertyTypes[index] = BeanUtil.getType(m_PropertyTypeStrings[index]);
      }
    }
    catch (Throwable t)
    {
      logError("Error in property initialization", t);
    }
  }
  
  public static int getIndexOffset()
  {
    return m_IndexOffset;
  }
  
  public CheckBox deepCopy()
  {
    CheckBox copy = new CheckBox();
    copyInto(copy);
    return copy;
  }
  
  /**
   * Control sources are deep-copied so that disposing one element does not dispose the other's
   * sources. The cached image is shared rather than copied.
   */
  protected void copyInto(CheckBox target)
  {
    super.copyInto(target);
    
    target.m_HorizontalAlign = m_HorizontalAlign;
    target.m_VerticalAlign = m_VerticalAlign;
    
    target.m_Image = m_Image;
    target.m_LoadError = m_LoadError;
    
    if (m_OnImage != null) {
      target.m_OnImage = m_OnImage.deepCopy();
    }
    if (m_OffImage != null) {
      target.m_OffImage = m_OffImage.deepCopy();
    }
    if (m_ControlSource != null) {
      target.m_ControlSource = m_ControlSource.deepCopy();
    }
  }
}
