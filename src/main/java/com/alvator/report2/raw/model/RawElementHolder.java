/*
 * Models an abstract container element in the raw report layout. It adds ten styled properties to
 * those of BasicRawElementHolder: background colour, caption, forced page break, keep-together,
 * visibility, grow and shrink flags, height, bottom padding and vertical alignment. Each property
 * is a nullable field where null means unset, and getters then ask getDefaultPropertyValue, which
 * resolves through the element's style, an inherited parent value, the provider's default style
 * and DefaultStyle.current(). Property indexes are global: the superclass's come first and this
 * class's start at m_IndexOffset, and the name array, type array and the switches in
 * setPropertyValue and getLocalPropertyValue all use the same order. Concrete subclasses supply
 * deepCopy and call copyInto to duplicate these fields.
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

public abstract class RawElementHolder extends BasicRawElementHolder implements IBean, PropertyImplementor {
   /**
    * Every name is reported as not hidden.
    */
   public static boolean isHidden(String name) {return false;}

   public String getTagName() {
      return "element-holder";
   }

   public void    loaded()    {
      super.loaded();
   }

   /**
    * This class holds nothing of its own that needs releasing.
    */
   public void dispose() {
   }

   /**
    * Writes only locally set values, so resolved defaults are left out of the XML. Strings are
    * written as stored, flags as "Yes" or "No", and height and padding as decimal text.
    */
   public void copyAttrs(Element xml) {
      if (m_BackgroundColor != null) xml.setAttribute("background-color", m_BackgroundColor);
      if (m_Caption != null) xml.setAttribute("caption", m_Caption);
      if (m_ForceNewPage != null) xml.setAttribute("force-new-page", m_ForceNewPage);
      if (m_KeepTogether != null) xml.setAttribute("keep-together", m_KeepTogether.booleanValue() ? "Yes" : "No");
      if (m_Visible != null) xml.setAttribute("visible", m_Visible.booleanValue() ? "Yes" : "No");
      if (m_Growable != null) xml.setAttribute("can-grow", m_Growable.booleanValue() ? "Yes" : "No");
      if (m_Shrinkable != null) xml.setAttribute("can-shrink", m_Shrinkable.booleanValue() ? "Yes" : "No");
      if (m_Height != null) xml.setAttribute("height", m_Height.toString());
      if (m_PaddingBottom != null) xml.setAttribute("padding-bottom", m_PaddingBottom.toString());
      if (m_VerticalAlign != null) xml.setAttribute("vertical-align", m_VerticalAlign);
      super.copyAttrs(xml);
   }

   public Object shallowCopy() throws InstantiationException, IllegalAccessException {
      return super.shallowCopy();
   }

   /**
    * Freezes every property, superclass ones included, by storing the resolved default wherever
    * the local value is null; afterwards later style changes no longer affect this element.
    */
   public void cacheProperties() {
      int count = getPropertyCount();
      for (int i = 0 ; i < count; i++) {
         Object value = getLocalPropertyValue(i);
         if (value == null) setPropertyValue(i, getDefaultPropertyValue(i));
      }
   }

protected String m_BackgroundColor;
   public    String getBackgroundColor() {
      if (m_BackgroundColor != null) return m_BackgroundColor;
      // Each getter passes offset + n - 1 for its nth property; with an offset of 20 the
      // background colour is global index 20 and the vertical alignment is 29.
      return (String)getDefaultPropertyValue(RawElementHolder.m_IndexOffset + 1 - 1);
   }

   public    void setBackgroundColor(String s) {
      m_BackgroundColor = s;
   }
protected String m_Caption;
   public    String getCaption() {
      if (m_Caption != null) return m_Caption;
      return (String)getDefaultPropertyValue(RawElementHolder.m_IndexOffset + 2 - 1);
   }

   public    void setCaption(String s) {
      m_Caption = s;
   }
protected String m_ForceNewPage;
   public    String getForceNewPage() {
      if (m_ForceNewPage != null) return m_ForceNewPage;
      return (String)getDefaultPropertyValue(RawElementHolder.m_IndexOffset + 3 - 1);
   }

   public    void setForceNewPage(String s) {
      m_ForceNewPage = s;
   }
protected Boolean m_KeepTogether;
   public    boolean isKeepTogether() {
      Boolean keep = m_KeepTogether;
      // The default chain must supply a Boolean here, since a null would make the unboxing below
      // throw NullPointerException; the same holds for the other flag and number getters.
      if (keep == null) keep = (Boolean)getDefaultPropertyValue(RawElementHolder.m_IndexOffset + 4 - 1);
      return(keep.booleanValue());
   }

   public    void setKeepTogether(boolean b) {
      this.m_KeepTogether = Boolean.valueOf(b);
   }

   public    void setKeepTogether(Boolean b) {
      this.m_KeepTogether = b;
   }
protected Boolean m_Visible;
   public    boolean isVisible() {
      Boolean view = m_Visible;
      if (view == null) view = (Boolean)getDefaultPropertyValue(RawElementHolder.m_IndexOffset + 5 - 1);
      return(view.booleanValue());
   }

   public    void setVisible(boolean b) {
      this.m_Visible = Boolean.valueOf(b);
   }

   public    void setVisible(Boolean b) {
      this.m_Visible = b;
   }
protected Boolean m_Growable;
   public    boolean isGrowable() {
      Boolean canGrowable = m_Growable;
      if (canGrowable == null) canGrowable = (Boolean)getDefaultPropertyValue(RawElementHolder.m_IndexOffset + 6 - 1);
      return(canGrowable.booleanValue());
   }

   public    void setGrowable(boolean b) {
      this.m_Growable = Boolean.valueOf(b);
   }

   public    void setGrowable(Boolean b) {
      this.m_Growable = b;
   }
protected Boolean m_Shrinkable;
   public    boolean isShrinkable() {
      Boolean canShrink = m_Shrinkable;
      if (canShrink == null) canShrink = (Boolean)getDefaultPropertyValue(RawElementHolder.m_IndexOffset + 7 - 1);
      return(canShrink.booleanValue());
   }

   public    void setShrinkable(boolean b) {
      this.m_Shrinkable = Boolean.valueOf(b);
   }

   public    void setShrinkable(Boolean b) {
      this.m_Shrinkable = b;
   }
protected Integer m_Height;
   public    int getHeight() {
      Integer height = m_Height;
      // Height is the eighth property, offset + 7, which maps to case 7 in both switches.
      if (height == null) height = (Integer)getDefaultPropertyValue(RawElementHolder.m_IndexOffset + 8 - 1);
      return(height.intValue());
   }

   public    void setHeight(int n) {
      // Negative heights are clamped to zero; index-based writes go through the Integer overload
      // and get the same clamp.
      if (n < 0) n = 0;
      this.m_Height = Integer.valueOf(n);
   }

   public    void setHeight(Integer n) {
      // null is kept and means the height reverts to the style default.
      if (n != null && n.intValue() < 0) n = Integer.valueOf(0);
      this.m_Height = n;
   }
protected Integer m_PaddingBottom;
   public    int getPaddingBottom() {
      Integer padding = m_PaddingBottom;
      if (padding == null) padding = (Integer)getDefaultPropertyValue(RawElementHolder.m_IndexOffset + 9 - 1);
      return(padding.intValue());
   }

   public    void setPaddingBottom(int n) {
      // Padding follows the same rule as height, with negatives stored as zero.
      if (n < 0) n = 0;
      this.m_PaddingBottom = Integer.valueOf(n);
   }

   public    void setPaddingBottom(Integer n) {
      if (n != null && n.intValue() < 0) n = Integer.valueOf(0);
      this.m_PaddingBottom = n;
   }
protected String m_VerticalAlign;
   public    String getVerticalAlign() {
      if (m_VerticalAlign != null) return m_VerticalAlign;
      return (String)getDefaultPropertyValue(RawElementHolder.m_IndexOffset + 10 - 1);
   }

   public    void setVerticalAlign(String n) {
      m_VerticalAlign = n;
   }

public void    getPropertyNames(Set<Name> names) {
   // Own names are added before the superclass's names.
   names.addAll(Arrays.asList(m_PropertyNames));
   super.getPropertyNames(names);
}

/**
 * With an offset of 20 this returns 30, covering global indexes 0 to 29.
 */
public int     getPropertyCount() {
   return(RawElementHolder.m_IndexOffset + m_PropertyNameStrings.length);
}

/**
 * Gives the same count as getPropertyCount without needing an instance, so it can be read during
 * static initialization.
 */
public static int getStaticPropertyCount() {
   return(RawElementHolder.m_IndexOffset + m_PropertyNameStrings.length);
}

/**
 * Own names are searched first, so they take precedence over a superclass property of the same
 * name; otherwise the superclass resolves the name.
 */
public int     getPropertyIndex(String name) {
   int index = BeanUtil.indexOf(name, m_PropertyNameStrings);
   if (index < 0) return(super.getPropertyIndex(name));
   return(index + RawElementHolder.m_IndexOffset);
}

/**
 * Returns a new Property bound to this element and the global index on every call.
 */
public Property getProperty(Name name) {
   int index = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
   if (index < 0) return(super.getProperty(name));
   index += RawElementHolder.m_IndexOffset;
   return(new Property(this, index));
}

public Name getPropertyName(int index) {
   if (index < RawElementHolder.m_IndexOffset) return(super.getPropertyName(index));
   return(m_PropertyNames[index - RawElementHolder.m_IndexOffset]);
}

public PropertyType getPropertyType(int index) {
   if (index < RawElementHolder.m_IndexOffset) return(super.getPropertyType(index));
   return(m_PropertyTypes[index - RawElementHolder.m_IndexOffset]);
}

/**
 * Indexes below the offset go to the superclass unchanged. Cases 7 and 8 use the clamping setters,
 * so a negative Integer is stored as zero. A wrongly typed value or unknown index is reported as
 * IllegalArgumentException, with the message showing the local index.
 */
public void    setPropertyValue(int index, Object value) {
   if (index < RawElementHolder.m_IndexOffset) {
      super.setPropertyValue(index, value);
      return;
   }
   try {
      index -= RawElementHolder.m_IndexOffset;
      switch (index) {
         case 0 : m_BackgroundColor = (String)value                                   ; break;
         case 1 : m_Caption         = (String)value                                   ; break;
         case 2 : m_ForceNewPage    = (String)value                                   ; break;
         case 3 : m_KeepTogether    = (Boolean)value                                  ; break;
         case 4 : m_Visible         = (Boolean)value                                  ; break;
         case 5 : m_Growable        = (Boolean)value                                  ; break;
         case 6 : m_Shrinkable      = (Boolean)value                                  ; break;
         case 7 : setHeight((Integer)value                        ); break;
         case 8 : setPaddingBottom((Integer)value                 ); break;
         case 9 : m_VerticalAlign   = (String)value                                   ; break;
         default:   throw new IllegalArgumentException("No such property index: " + index + " in " + getClass());
      }
   } catch (Exception e) {
      throw new IllegalArgumentException("Error setting " + index + " with " + value + "(" + (value == null ? null : value.getClass()) + ") : " + e);
   }
}

public Object getPropertyValue(Name name) {
   int index = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
   if (index < 0) return(super.getPropertyValue(name));
   return(getPropertyValue(index + RawElementHolder.m_IndexOffset));
}

/**
 * True only for values set on this element, not for resolved defaults.
 */
public boolean isLocalPropertyValue(int index) {return(getLocalPropertyValue(index) != null);}

/**
 * Returns the raw field, so null means the property has not been set locally.
 */
protected Object getLocalPropertyValue(int index) {
   if (index < RawElementHolder.m_IndexOffset) return(super.getLocalPropertyValue(index));
   switch (index - RawElementHolder.m_IndexOffset) {
      case 0 : return(m_BackgroundColor             );
      case 1 : return(m_Caption                     );
      case 2 : return(m_ForceNewPage                );
      case 3 : return(m_KeepTogether                );
      case 4 : return(m_Visible                     );
      case 5 : return(m_Growable                    );
      case 6 : return(m_Shrinkable                  );
      case 7 : return(m_Height                      );
      case 8 : return(m_PaddingBottom               );
      case 9 : return(m_VerticalAlign               );
   }
   throw new IllegalArgumentException("No such property index " + index + " in " + getClass());
}

/**
 * The first non-null value wins. The order is the element's own style, then the parent's value if
 * StyleManager marks the name as inherited, then the resource provider's style named by
 * getDefaultStyle(), then DefaultStyle.current().
 */
protected Object getDefaultPropertyValue(int index) {
   if (index < RawElementHolder.m_IndexOffset) return(super.getDefaultPropertyValue(index));
   Object value = null;
   Name name = m_PropertyNames[index - RawElementHolder.m_IndexOffset];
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
 * Position here is the local index; reordering would misroute every getter, setter and switch
 * case.
 */
private static String m_PropertyNameStrings[] = {
   "Common.BackgroundColor".intern(),
   "RawElementHolder.Caption".intern(),
   "RawElementHolder.ForceNewPage".intern(),
   "Common.KeepTogether".intern(),
   "RawElement.Visible".intern(),
   "RawElement.Growable".intern(),
   "RawElement.Shrinkable".intern(),
   "Common.Height".intern(),
   "RawElementHolder.PaddingBottom".intern(),
   "RawElementHolder.VerticalAlign".intern()};

/**
 * Types parallel the names; height and padding use the twip type.
 */
private static String m_PropertyTypeStrings[] = {
   "Colour",
   "String",
   "Choice.ForcePageBreak",
   "Boolean",
   "Boolean",
   "Boolean",
   "Boolean",
   "Twip",
   "Twip",
   "Choice.VerticalAlignment"};

/**
 * Set to BasicRawElementHolder's static property count, so this class's ten properties follow
 * directly after the superclass's.
 */
private static int          m_IndexOffset;
private static Name         m_PropertyNames[];
private static PropertyType m_PropertyTypes[];

static {
   // The name and type strings are already filled because static initializers run in textual
   // order, and the superclass is initialized first, so its count is ready. A failure is only
   // logged.
   try {
      m_IndexOffset = BasicRawElementHolder.getStaticPropertyCount();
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
 * Each concrete subclass creates its own instance; copyInto then fills in the fields held here.
 */
public abstract RawElementHolder deepCopy();

/**
 * All ten values are copied as references after the superclass's state; since they are Strings,
 * Booleans and Integers, the copy cannot alter the original through them.
 */
protected void copyInto(RawElementHolder copy) {
   super.copyInto(copy);
   copy.m_BackgroundColor   = m_BackgroundColor;
   copy.m_Caption           = m_Caption;
   copy.m_ForceNewPage      = m_ForceNewPage;
   copy.m_KeepTogether      = m_KeepTogether;
   copy.m_Visible           = m_Visible;
   copy.m_Growable          = m_Growable;
   copy.m_Shrinkable        = m_Shrinkable;
   copy.m_Height            = m_Height;
   copy.m_PaddingBottom     = m_PaddingBottom;
   copy.m_VerticalAlign     = m_VerticalAlign;
}}
