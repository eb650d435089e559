package com.alvator.report2.raw.model;

import com.alvator.i18n.Name;
import org.jdom2.Document;
import org.jdom2.Element;
import com.alvator.property.DefaultStyle;
import com.alvator.property.IStyle;
import com.alvator.property.Property;
import com.alvator.property.PropertyImplementor;
import com.alvator.property.PropertyType;
import com.alvator.report2.raw.StyleManager;
import com.alvator.sax.BeanUtil;
import com.alvator.sax.IBean;

import java.util.Arrays;
import java.util.Set;

/**
 * Bean for the "svg" element. It adds three properties, location, image resolution and dynamic,
 * after the RawElement ones. It also holds a parsed Document and a cached rendered image that do
 * not persist.
 */
public class SVG extends RawElement implements IBean, PropertyImplementor {

  /**
   * Only Growable and Shrinkable are hidden here; the padding properties stay visible.
   */
  public static boolean isHidden(String methodName) {

    // Check for method shadowing
    if (BeanUtil.methodMatches(methodName, "RawElement.Growable"))
      return true;
    if (BeanUtil.methodMatches(methodName, "RawElement.Shrinkable"))
      return true;

    return false;
  }

  /*-------------------------------------------------------------------------
     Basic methods
    -------------------------------------------------------------------------*/

  /**
   * Returns the XML tag name of this element
   */
  public String getTagName () {
    return "svg";
  }

  /**
   * Called after the instance has been loaded
   */
  public void loaded () {

    super.loaded();
  }

  /**
   * Disposes of resources used by the instance
   */
  public void dispose () {
    // Releases the cached image's native resources. The document reference is then dropped.
    if (m_Image != null) {
      m_Image.flush();
      m_Image = null;
    }
    if (m_Document != null) {
      m_Document = null;
    }
  }

  /**
   * Copies the attributes of this bean to the specified JDOM element.
   */
  public void copyAttrs (Element elem) {
    if (m_Location != null)
      elem.setAttribute("location", m_Location);
    if (m_ImageResolution != null)
      elem.setAttribute("image-resolution", m_ImageResolution.toString());
    if (m_Dynamic != null)
      elem.setAttribute("dynamic", m_Dynamic.booleanValue() ? "Yes" : "No");
    // Writes the load-error flag under an attribute with an empty name.
    elem.setAttribute("", m_LoadError ? "Yes" : "No");
    super.copyAttrs(elem);
  }

  /**
   * Performs a shallow copy of the bean's attributes and returns the copy
   */
  public Object shallowCopy () throws InstantiationException, IllegalAccessException {
    SVG bean = (SVG) super.shallowCopy();
    
    // The cached image is shared with the copy, not duplicated. The document is not copied here at
    // all.
    bean.m_Image = m_Image;
    bean.m_LoadError = m_LoadError;
    
    return bean;
  }

  public Document getDocument () {
    return m_Document;
  }

  /**
   * A new document invalidates the rendered image and clears any previous load error, so the next
   * render tries again.
   */
  public void setDocument (Document document) {
    m_Document = document;
    
    m_Image = null;
    m_LoadError = false;
  }

  public java.awt.Image getImage () {
    return m_Image;
  }

  public void setImage (java.awt.Image image) {
    m_Image = image;
  }
  
  public boolean isLoadError () {
    return m_LoadError;
  }

  public void setLoadError (boolean loadError) {
    m_LoadError = loadError;
  }
  
  public void cacheProperties() {
    
    int count = getPropertyCount();
    for(int i = 0 ; i < count ; i++){
      // Cache default values in local storage
      if(getLocalPropertyValue(i)==null)
        setPropertyValue(i, getDefaultPropertyValue(i));
    }
  }

  /******************************************************************************
      Getters and Setters
   *****************************************************************************/

  public String getLocation () {
    if(m_Location!=null)
      return m_Location;
    // Used when no location is set locally; the value comes from the style chain instead.
    return (String)getDefaultPropertyValue(m_IndexOffset + IDX_LOCATION);
  }

  /**
   * Stores the path trimmed. Changing it drops the cached image and resets the load error, so a
   * stale render from the old location is never reused.
   */
  public void setLocation (String location) {
    m_Location = location;
    if (m_Location != null)
      m_Location = m_Location.trim();
    
    m_Image = null;
    m_LoadError = false;
  }

  public int getImageResolution () {
    Integer resolution = m_ImageResolution;
    if(resolution==null)
      resolution = (Integer)getDefaultPropertyValue(m_IndexOffset + IDX_IMAGE_RESOLUTION);
    // Unboxing throws NullPointerException if neither a local value nor any style supplies a
    // resolution.
    return resolution;
  }

  public void setImageResolution (int resolution) {
    // Negative resolutions are clamped to 0, for example -5 becomes 0. Null is kept, which means
    // "use the default".
    if (resolution < 0)
      resolution = 0;
    m_ImageResolution = resolution;
  }

  public void setImageResolution (Integer resolution) {
    if (resolution != null && resolution < 0)
      resolution = 0;
    m_ImageResolution = resolution;
  }

  public boolean isDynamic () {
    Boolean flag = m_Dynamic;
    if(flag==null)
      flag = (Boolean)getDefaultPropertyValue(m_IndexOffset + IDX_DYNAMIC);
    // Unboxing throws NullPointerException if the style chain gives no value.
    return flag;
  }

  public void setDynamic (boolean isDynamic) {
    m_Dynamic = isDynamic;
  }

  public void setDynamic (Boolean isDynamic) {
    m_Dynamic = isDynamic;
  }

  public void getPropertyNames (Set<Name> set) {

    set.addAll(Arrays.asList(m_PropertyNames));
    super.getPropertyNames(set);

    // Pull out any methods that have been shadowed
    set.remove(Name.apply("RawElement.Growable" , ""));
    set.remove(Name.apply("RawElement.Shrinkable", ""));
  }

  /**
   * This method returns the number of properties defined
   * for the elements represented by the receiver.
   */
  public int getPropertyCount () {

    return m_IndexOffset + m_PropertyNameStrings.length;
  }

  public static int getStaticPropertyCount () {
    return m_IndexOffset + m_PropertyNameStrings.length;
  }

  /**
   * This method returns the index of the property with the given name
   * for the specified object.
   *
   * @param propertyName The name of the property
   * @return The index of the required property
   */
  public int getPropertyIndex (String propertyName) {

    int index = BeanUtil.indexOf(propertyName, m_PropertyNameStrings);
    if (index < 0)
      return super.getPropertyIndex(propertyName);
    return index + m_IndexOffset;
  }

  public Property getProperty (Name propertyName) {

    int index = BeanUtil.indexOf(propertyName.getName(), m_PropertyNameStrings);
    if (index < 0)
      return super.getProperty(propertyName);

    index += m_IndexOffset;
    return new Property(this, index);
  }

  /**
   * This method returns the name of the property at the given index
   * for the specified object.
   *
   * @param propertyIndex The index of the required property
   * @return The name of the required property
   */
  public Name getPropertyName (int propertyIndex) {

    if (propertyIndex < m_IndexOffset)
      return super.getPropertyName(propertyIndex);

    return m_PropertyNames[propertyIndex - m_IndexOffset];
  }

  public PropertyType getPropertyType (int propertyIndex) {

    if (propertyIndex < m_IndexOffset)
      return super.getPropertyType(propertyIndex);

    return m_PropertyTypes[propertyIndex - m_IndexOffset];
  }

  /**
   * This method sets the value of the property with the given index
   * for the specified object.
   *
   * @param index    The index of the required property
   * @param newValue The new value of the property.
   */
  public void setPropertyValue (int index, Object newValue) {

    if (index < m_IndexOffset) {
      super.setPropertyValue(index, newValue);
      return;
    }

    try {
      switch (index -= m_IndexOffset) {
        // This case repeats setLocation's trimming and cache invalidation, and must stay in step
        // with it.
        case IDX_LOCATION: m_Location = (String)newValue;
          if(m_Location!=null)
            m_Location = m_Location.trim();
          m_Image = null;
          m_LoadError = false;
          break;
        // Goes through setImageResolution so the clamp to 0 applies. A value that is not an
        // Integer fails the cast and is wrapped by the catch below.
        case IDX_IMAGE_RESOLUTION: setImageResolution((Integer)newValue); break;
        case IDX_DYNAMIC: m_Dynamic = (Boolean)newValue; break;
        default: throw new IllegalArgumentException("No such property index: " + index + " in " + getClass());
      }

    }
    catch (Exception e) {
      throw new IllegalArgumentException("Error setting " + index + " with " + newValue +
              "(" + (newValue == null ? null : newValue.getClass()) + ") : " + e);
    }

  }

  /**
   * This method returns the value of the property with the given name
   * for the specified object.
   *
   * @param propertyName The name of the property
   */
  public Object getPropertyValue (Name propertyName) {

    int index = BeanUtil.indexOf(propertyName.getName(), m_PropertyNameStrings);
    if (index < 0)
      return super.getPropertyValue(propertyName);

    return getPropertyValue(m_IndexOffset + index);
  }

  public boolean isLocalPropertyValue (int index) {

    return getLocalPropertyValue(index) != null;
  }

  protected Object getLocalPropertyValue (int index) {

    if (index < m_IndexOffset)
      return super.getLocalPropertyValue(index);

    // Returns null when nothing is set locally. isLocalPropertyValue and cacheProperties depend on
    // that.
    switch (index - m_IndexOffset) {
      case IDX_LOCATION: return m_Location;
      case IDX_IMAGE_RESOLUTION: return m_ImageResolution;
      case IDX_DYNAMIC: return m_Dynamic;
      default: throw new IllegalArgumentException("No such property index " + index + " in " + getClass());
    }

  }

  protected Object getDefaultPropertyValue (int index) {

    if (index < m_IndexOffset) 
      return super.getDefaultPropertyValue(index);
    
    Object value = null;
    Name name = m_PropertyNames[index - m_IndexOffset];
    if (m_Style != null) {
      value = m_Style.getValue(name);
    }

    if (value == null && StyleManager.isInherited(name)) {
      IStyledElement parent = getParentStyledElement();
      if (parent != null)
        value = parent.getPropertyValue(name);
    }

    if (value == null) {
      IResourceProvider provider = getResourceProvider();
      if (provider != null) {
        IStyle resourceStyle = provider.getStyle(getDefaultStyle());
        if (resourceStyle != null)
          value = resourceStyle.getValue(name);
      }
    }

    if (value == null) {
      value = DefaultStyle.current().getValue(name);
    }
    
    return value;

  }

  // Local indices of this class's properties, relative to m_IndexOffset
  private static final int IDX_LOCATION = 0;
  private static final int IDX_IMAGE_RESOLUTION  = 1;
  private static final int IDX_DYNAMIC = 2;

  /**
   * Parallel to m_PropertyTypeStrings: entry i of one describes the same property as entry i of
   * the other.
   */
  private static String[] m_PropertyNameStrings = new String[]{
    "SVG.Location".intern(), 
    "Common.ImageResolution".intern(), 
    "SVG.Dynamic".intern()
  };

  private static String[] m_PropertyTypeStrings = new String[]{
    "FilePath", 
    "Integer", 
    "Boolean"
  };

  private static int m_IndexOffset;
  private static Name[] m_PropertyNames;
  private static PropertyType[] m_PropertyTypes;

  static {
    try {
      m_IndexOffset = RawElement.getStaticPropertyCount();
      int count = m_PropertyNameStrings.length;
      m_PropertyNames = new Name[count];
      m_PropertyTypes = new PropertyType[count];

      for (int i = 0; i < count; i++) {
        m_PropertyNames[i] = BeanUtil.getName(m_PropertyNameStrings[i]);
        m_PropertyTypes[i] = BeanUtil.getType(m_PropertyTypeStrings[i]);
      }
    }
    catch (Throwable t) {
      logError("Error in property initialization", t);
    }
  }

  public static int getIndexOffset () {
    return m_IndexOffset;
  }

  /**
   * Performs a deep copy of the receiver.
   */
  public SVG deepCopy () {

    SVG bean = new SVG();

    copyInto(bean);

    return bean;
  }

  /**
   * Copies all attributes into the specified object.
   */
  protected void copyInto (SVG bean) {

    super.copyInto(bean);

    bean.m_Location = m_Location;
    bean.m_ImageResolution  = m_ImageResolution ;
    bean.m_Dynamic = m_Dynamic;

    // The transient render cache is shared, while the document is cloned, so edits to the copy's
    // document do not affect this instance.
    bean.m_Image = m_Image;
    bean.m_LoadError = m_LoadError;

    if (m_Document != null)
      bean.m_Document = m_Document.clone();
  }

  protected String m_Location;
  protected Integer m_ImageResolution;
  protected Boolean m_Dynamic;

  protected Document m_Document;
  protected transient java.awt.Image m_Image;
  protected transient boolean m_LoadError;

}
