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

import java.util.Arrays;
import java.util.Set;

/**
 * Bean for the "rect" element. It adds no properties of its own, so its property table is empty
 * and every index is handled by RawElement, except that six inherited properties are hidden.
 */
public class Rectangle extends RawElement implements IBean, PropertyImplementor {

  /**
   * Reports the inherited properties this element shadows, so bean tools skip them. This list must
   * match the names removed in getPropertyNames.
   */
  public static boolean isHidden(String methodName) {

    // Check for method shadowing
    if (BeanUtil.methodMatches(methodName, "RawElement.Growable"))
      return true;
    if (BeanUtil.methodMatches(methodName, "RawElement.Shrinkable"))
      return true;
    if (BeanUtil.methodMatches(methodName, "RawElement.PaddingLeft"))
      return true;
    if (BeanUtil.methodMatches(methodName, "RawElement.PaddingRight"))
      return true;
    if (BeanUtil.methodMatches(methodName, "RawElement.PaddingTop"))
      return true;
    if (BeanUtil.methodMatches(methodName, "RawElement.PaddingBottom"))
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
    return "rect";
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
  }

  /**
   * Copies the attributes of this bean to the specified JDOM element.
   */
  public void copyAttrs (Element elem) {
    super.copyAttrs(elem);
  }

  /**
   * Performs a shallow copy of the bean's attributes and returns the copy
   */
  public Object shallowCopy () throws InstantiationException, IllegalAccessException {
    return super.shallowCopy();
  }

  /**
   * Stores each resolved default as a local value, so later reads no longer depend on styles, the
   * parent or the resource provider. Indexes at or above m_IndexOffset would reach the empty
   * switch in getLocalPropertyValue, but with no own properties the count equals m_IndexOffset and
   * the loop never gets there.
   */
  public void cacheProperties () {

    int count = getPropertyCount();
    for (int i = 0; i < count; i++) {
      // Cache default values in local storage
      if (getLocalPropertyValue(i) == null)
        setPropertyValue(i, getDefaultPropertyValue(i));
    }

  }


  /******************************************************************************
   Getters and Setters
   *****************************************************************************/
  public void getPropertyNames(Set<Name> set) {

    set.addAll(Arrays.asList(m_PropertyNames));
    // Superclass names are added after this class's names. The removals below then strip the
    // shadowed inherited ones from the combined set.
    super.getPropertyNames(set);

    // Pull out any methods that have been shadowed
    set.remove(Name.apply("RawElement.Growable" , ""));
    set.remove(Name.apply("RawElement.Shrinkable", ""));
    set.remove(Name.apply("RawElement.PaddingLeft", ""));
    set.remove(Name.apply("RawElement.PaddingRight", ""));
    set.remove(Name.apply("RawElement.PaddingTop", ""));
    set.remove(Name.apply("RawElement.PaddingBottom", ""));
  }

  /**
   * This method returns the number of properties defined
   * for the elements represented by the receiver.
   */
  public int getPropertyCount() {

    // Indexes are laid out with the RawElement properties first, then this class's properties.
    // With no own properties this equals the RawElement count.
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

    // A name not found in this class's table falls through to the superclass, so local names take
    // precedence over inherited ones.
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

    // Any index below m_IndexOffset belongs to RawElement. Indexes past the end throw
    // ArrayIndexOutOfBoundsException.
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
      // The switch has no cases, so any index at or above m_IndexOffset is rejected. The catch
      // rethrows it wrapped.
      switch (index -= m_IndexOffset) {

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

    switch (index - m_IndexOffset) {

      default: throw new IllegalArgumentException("No such property index " + index + " in " + getClass());
    }

  }

  /**
   * Default lookup order: own style, then the parent (only for inherited names), then the resource
   * provider's default style, then the global DefaultStyle. Null is returned only if all of them
   * miss.
   */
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

  private static String[] m_PropertyNameStrings = new String[]{
  };

  private static String[] m_PropertyTypeStrings = new String[]{
  };

  private static int m_IndexOffset;
  private static Name[] m_PropertyNames;
  private static PropertyType[] m_PropertyTypes;

  static {
    try {
      // Must run after RawElement is initialised, because this offset fixes where this class's
      // indexes begin. Any failure is only logged, which leaves the arrays null.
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
  public Rectangle deepCopy () {

    // Makes a fresh instance and copies all state into it through copyInto, so subclasses can
    // extend the copy.
    Rectangle bean = new Rectangle();

    copyInto(bean);

    return bean;
  }

  /**
   * Copies all attributes into the specified object.
   */
  protected void copyInto (Rectangle bean) {

    super.copyInto(bean);

  }

}
