/*
 * Models an RTF report element that adds three style-resolved properties to those of RawElement: a
 * show-as-image flag, an image resolution and a control source. Each property is addressed by a
 * global index, and this class's properties start after the superclass's. Each of the three is
 * stored in a nullable field where null means not set locally; getters then resolve a value
 * through getDefaultPropertyValue. The static name array, the static type array and the switches
 * in setPropertyValue and getLocalPropertyValue all share one order and must stay aligned.
 * Replacing the control source discards the cached render.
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

import java.util.Arrays;
import java.util.Set;

public class RTF extends RawElement implements IBean, PropertyImplementor, IControlSourceHolder {
   public RTF() {}

   /**
    * Every name is reported as not hidden.
    */
   public static boolean isHidden(String name) {return false;}

   public String getTagName() {
      return "rtf";
   }

   /**
    * The control source finishes its own loading only after the element's base state has been
    * loaded.
    */
   public void    loaded()    {
      super.loaded();
      if (m_ControlSource != null) m_ControlSource.loaded();
   }

   /**
    * Disposes and releases the control source; after this, getControlSource falls back to the
    * style-resolved default.
    */
   public void dispose() {
      if (m_ControlSource != null) {
         m_ControlSource.dispose();
         m_ControlSource = null;
      }
   }

   /**
    * Only locally set values become attributes, so style-resolved defaults are not written; the
    * flag is written as "Yes" or "No".
    */
   public void copyAttrs(Element xml) {
      if (m_ShowAsImage != null) xml.setAttribute("show-as-image", m_ShowAsImage.booleanValue() ? "Yes" : "No");
      if (m_ImageResolution != null) xml.setAttribute("image-resolution", m_ImageResolution.toString());
      super.copyAttrs(xml);
   }

   public Object shallowCopy() throws InstantiationException, IllegalAccessException {
      // The cached render reference is carried over so the copy can reuse it without rendering
      // again.
      RTF copy = (RTF)super.shallowCopy();
      copy.m_CachedRender = m_CachedRender;
      return copy;
   }

   public Object getCachedRender()      { return m_CachedRender; }
   public void   setCachedRender(Object render) { m_CachedRender = render; }

   /**
    * Freezes every property, inherited ones included, by storing the resolved default into each
    * index whose local value is null. Afterwards isLocalPropertyValue is true wherever a default
    * was found, and later style changes no longer reach this element.
    */
   public void cacheProperties() {
      int count = getPropertyCount();
      for (int i = 0 ; i < count; i++) {
         Object value = getLocalPropertyValue(i);
         if (value == null) setPropertyValue(i, getDefaultPropertyValue(i));
      }
   }

protected ControlSource        m_ControlSource;
   public    ControlSource        getControlSource()      {
      if (m_ControlSource != null) return m_ControlSource;
      // The index offset + 3 - 1 is the ControlSource slot; with an offset of 10 that is global
      // index 12.
      return (ControlSource)getDefaultPropertyValue(RTF.m_IndexOffset + 3 - 1);
   }

   public    void setControlSource(ControlSource source) {
      // A new source invalidates the cached render, which was produced from the old one.
      m_ControlSource = source;
      m_CachedRender  = null;
   }

protected Boolean m_ShowAsImage;
   public    boolean isShowAsImage() {
      Boolean view = m_ShowAsImage;
      // The default chain must yield a Boolean here, since a null would make the unboxing below
      // throw NullPointerException.
      if (view == null) view = (Boolean)getDefaultPropertyValue(RTF.m_IndexOffset + 1 - 1);
      return(view.booleanValue());
   }

   public    void setShowAsImage(boolean b) {
      this.m_ShowAsImage = Boolean.valueOf(b);
   }

   public    void setShowAsImage(Boolean b) {
      this.m_ShowAsImage = b;
   }
protected Integer m_ImageResolution;
   public    int getImageResolution() {
      Integer resolution = m_ImageResolution;
      if (resolution == null) resolution = (Integer)getDefaultPropertyValue(RTF.m_IndexOffset + 2 - 1);
      return(resolution.intValue());
   }

   public    void setImageResolution(int n) {
      // Negative resolutions are clamped to zero; setPropertyValue goes through the Integer
      // overload, so index-based writes get the same clamp.
      if (n < 0) n = 0;
      this.m_ImageResolution = Integer.valueOf(n);
   }

   public    void setImageResolution(Integer n) {
      // null is kept and means the value reverts to the style default.
      if (n != null && n.intValue() < 0) n = Integer.valueOf(0);
      this.m_ImageResolution = n;
   }

/**
 * Transient, so it is left out of Java serialization; shallowCopy and copyInto share the same
 * reference with the copy.
 */
protected transient Object m_CachedRender;

public void    getPropertyNames(Set<Name> names) {
   // Own names are added before the superclass's names.
   names.addAll(Arrays.asList(m_PropertyNames));
   super.getPropertyNames(names);
}

public int     getPropertyCount() {
   return(RTF.m_IndexOffset + m_PropertyNameStrings.length);
}

public static int getStaticPropertyCount() {
   return(RTF.m_IndexOffset + m_PropertyNameStrings.length);
}

/**
 * Own names are searched first, so they take precedence over a superclass property of the same
 * name; a hit at local position 1 with an offset of 10 yields 11.
 */
public int     getPropertyIndex(String name) {
   int index = BeanUtil.indexOf(name, m_PropertyNameStrings);
   if (index < 0) return(super.getPropertyIndex(name));
   return(index + RTF.m_IndexOffset);
}

public Property getProperty(Name name) {
   int index = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
   if (index < 0) return(super.getProperty(name));
   index += RTF.m_IndexOffset;
   return(new Property(this, index));
}

public Name getPropertyName(int index) {
   if (index < RTF.m_IndexOffset) return(super.getPropertyName(index));
   return(m_PropertyNames[index - RTF.m_IndexOffset]);
}

public PropertyType getPropertyType(int index) {
   if (index < RTF.m_IndexOffset) return(super.getPropertyType(index));
   return(m_PropertyTypes[index - RTF.m_IndexOffset]);
}

/**
 * Indexes below the offset belong to the superclass. A value of the wrong type fails its cast, and
 * that failure, like an unknown index, surfaces as IllegalArgumentException whose message shows
 * the index already reduced by the offset.
 */
public void    setPropertyValue(int index, Object value) {
   if (index < RTF.m_IndexOffset) {
      super.setPropertyValue(index, value);
      return;
   }
   try {
      index -= RTF.m_IndexOffset;
      switch (index) {
         case 0 : m_ShowAsImage = (Boolean)value                                 ; break;
         case 1 : setImageResolution((Integer)value                ); break;
         case 2 : m_ControlSource = (ControlSource)value ; m_CachedRender = null ; break;
         default:   throw new IllegalArgumentException("No such property index: " + index + " in " + getClass());
      }
   } catch (Exception e) {
      throw new IllegalArgumentException("Error setting " + index + " with " + value + "(" + (value == null ? null : value.getClass()) + ") : " + e);
   }
}

public Object getPropertyValue(Name name) {
   int index = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
   if (index < 0) return(super.getPropertyValue(name));
   return(getPropertyValue(index + RTF.m_IndexOffset));
}

/**
 * True only for values set on this element, not for resolved defaults.
 */
public boolean isLocalPropertyValue(int index) {return(getLocalPropertyValue(index) != null);}

protected Object getLocalPropertyValue(int index) {
   if (index < RTF.m_IndexOffset) return(super.getLocalPropertyValue(index));
   switch (index - RTF.m_IndexOffset) {
      case 0 : return(m_ShowAsImage                 );
      case 1 : return(m_ImageResolution             );
      case 2 : return(m_ControlSource);
   }
   throw new IllegalArgumentException("No such property index " + index + " in " + getClass());
}

/**
 * The first non-null value wins. The order is the element's own style, then the parent's value
 * when StyleManager marks the name as inherited, then the resource provider's style named by
 * getDefaultStyle(), then DefaultStyle.current().
 */
protected Object getDefaultPropertyValue(int index) {
   if (index < RTF.m_IndexOffset) return(super.getDefaultPropertyValue(index));
   Object value = null;
   Name name = m_PropertyNames[index - RTF.m_IndexOffset];
   if (m_Style != null) {
      value = m_Style.getValue(name);
   }
   if (value == null && StyleManager.isInherited(name)) {
      IStyledElement parent = getParentStyledElement();
      if (parent != null) value = parent.getPropertyValue(name);
   }
   if (value == null) {
      IResourceProvider provider = getResourceProvider();
      IStyle style;
      if (provider != null && (style = provider.getStyle(getDefaultStyle())) != null) value = style.getValue(name);
   }
   if (value == null) value = DefaultStyle.current().getValue(name);
   return(value);
}

/**
 * Position in this array is the local index, and it must match m_PropertyTypeStrings and the
 * switch cases.
 */
private static String m_PropertyNameStrings[] = {
   "Common.ShowAsImage".intern(),
   "Common.ImageResolution".intern(),
   "RTF.ControlSource".intern()};

private static String m_PropertyTypeStrings[] = {
   "Boolean",
   "Integer",
   "ControlSource"};

/**
 * Set to RawElement's static property count, so this class's own properties occupy global indexes
 * offset to offset + 2.
 */
private static int          m_IndexOffset;
private static Name         m_PropertyNames[];
private static PropertyType m_PropertyTypes[];

static {
   // The string arrays above are already filled because static initializers run in textual order,
   // and RawElement is initialized before this class, so its count is ready. A failure here is
   // only logged.
   try {
      m_IndexOffset = RawElement.getStaticPropertyCount();
      int count = m_PropertyNameStrings.length;
      m_PropertyNames = new Name[count];
      m_PropertyTypes = new PropertyType[count];
      for (int property = 0; property < count; property++) {
         m_PropertyNames[property] = BeanUtil.getName(m_PropertyNameStrings[property]);
         m_PropertyTypes[property] = BeanUtil.getType(m_PropertyTypeStrings[property]);
      }
   } catch(Throwable t) {
      logError("Error in property initialization", t);
   }
}

public static int getIndexOffset() {return m_IndexOffset;}

/**
 * Builds a fresh instance and lets copyInto fill it, starting with the superclass's state.
 */
public RTF deepCopy() {
   RTF copy = new RTF();
   copyInto(copy);
   return(copy);
}

/**
 * Boolean and Integer values and the cached render are shared; only the control source gets its
 * own deep copy.
 */
protected void copyInto(RTF copy) {
   super.copyInto(copy);
   copy.m_ShowAsImage       = m_ShowAsImage;
   copy.m_ImageResolution   = m_ImageResolution;
   copy.m_CachedRender      = m_CachedRender;
   if (m_ControlSource   != null) copy.m_ControlSource   = m_ControlSource.deepCopy();
}}
