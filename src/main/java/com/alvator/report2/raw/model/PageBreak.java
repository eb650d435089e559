/*
 * Models a page-break element in a raw report model: a positioned break with a name, a vertical
 * position and a flag to reset the page count. It extends RawModelElement's index-based property
 * table. Indices below m_IndexOffset belong to the superclass, and the next three map to m_Name,
 * m_Position and m_ResetPageCount. Reads that find no local value fall back through
 * getDefaultPropertyValue's style chain. cacheProperties freezes those defaults into the fields,
 * and copyAttrs writes only locally set values back to an XML element.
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

public class PageBreak extends RawModelElement implements IBean, PropertyImplementor {

   /**
    * Answers false for every method name, so unlike the header and footer classes below, this
    * class hides none of its own or its inherited properties.
    */
   public static boolean isHidden(String method) {
      return false;
   }

   public String getTagName() {
      return "page-break";
   }

   public void loaded() {
      super.loaded();
   }

   public void dispose() {}

   /**
    * Only locally set fields are written, so inherited or style-supplied defaults stay out of the
    * XML. The reset flag is written as "Yes" or "No" rather than "true" or "false".
    */
   public void copyAttrs(Element node) {
      // Properties
      if (m_Name != null)
         node.setAttribute("name", m_Name);
      if (m_Position != null)
         node.setAttribute("position", m_Position.toString());
      if (m_ResetPageCount != null)
         node.setAttribute("reset-page-count", m_ResetPageCount.booleanValue() ? "Yes" : "No");
      super.copyAttrs(node);
   }

   public Object shallowCopy() throws InstantiationException, IllegalAccessException {
      return super.shallowCopy();
   }

   /*
    * Layout overrides
    */
   public int getWidth() {
      // The width is reported as the largest int rather than a measured size, since a break has no
      // content extent of its own.
      return Integer.MAX_VALUE;
   }

   public int getTop() {
      // The top edge is the Position property, so it resolves through the same default chain as
      // getPosition when no local position is set.
      return getPosition();
   }

   // Store default values for every property that has no local value
   public void cacheProperties() {
      // The loop covers every index from 0 to getPropertyCount, inherited ones included, because
      // the get and set calls delegate low indices to the superclass. A default that resolves to
      // null is written back as null, so that slot stays non-local.
      int c = getPropertyCount();
      for (int i = 0; i < c; i++) {
         Object value = getLocalPropertyValue(i);
         if (value != null)
            continue;
         value = getDefaultPropertyValue(i);
         setPropertyValue(i, value);
      }
   }

   // BEGIN Property methods

   private static String m_PropertyNameStrings[] = { "RawElement.Name".intern(), "PageBreak.Position".intern(), "PageBreak.ResetPageCount".intern(), };

   /**
    * This array runs parallel to m_PropertyNameStrings: slot 0 is a String, slot 1 is a Twip and
    * slot 2 is a Boolean. The order must match the switch cases in setPropertyValue and
    * getLocalPropertyValue.
    */
   private static String m_PropertyTypeStrings[] = { "String", "Twip", "Boolean", };

   private static int m_IndexOffset;
   private static Name m_PropertyNames[];
   private static PropertyType m_PropertyTypes[];

   static {
      try {
         // The offset is the superclass's total count, so this class's slots start right after the
         // inherited ones. The name and type arrays must be declared above this block so they are
         // already set when it runs. Any failure is logged rather than rethrown.
         m_IndexOffset = RawModelElement.getStaticPropertyCount();
         int c = m_PropertyNameStrings.length;
         m_PropertyNames = new Name[c];
         m_PropertyTypes = new PropertyType[c];
         for (int i = 0; i < c; i++) {
            m_PropertyNames[i] = BeanUtil.getName(m_PropertyNameStrings[i]);
            m_PropertyTypes[i] = BeanUtil.getType(m_PropertyTypeStrings[i]);
         }
      } catch (Throwable e) {
         logError("Error in property initialization", e);
      }
   }

   public static int getIndexOffset() {
      return m_IndexOffset;
   }

   public void getPropertyNames(Set<Name> set) {
      set.addAll(Arrays.asList(m_PropertyNames));
      super.getPropertyNames(set);
   }

   public int getPropertyCount() {
      // For example, if RawModelElement reports 10 properties, this returns 13, and the valid
      // indices are 0 to 12.
      return m_IndexOffset + m_PropertyNameStrings.length;
   }

   public static int getStaticPropertyCount() {
      return m_IndexOffset + m_PropertyNameStrings.length;
   }

   public int getPropertyIndex(String property_name) {
      // A name that is not local is handed to the superclass. A local match is shifted by the
      // offset: "PageBreak.Position" is found at 1 and returned as offset+1.
      int i = BeanUtil.indexOf(property_name, m_PropertyNameStrings);
      if (i < 0)
         return super.getPropertyIndex(property_name);
      return i + m_IndexOffset;
   }

   public Property getProperty(Name name) {
      int i = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
      if (i < 0)
         return super.getProperty(name);
      i += m_IndexOffset;
      return new Property(this, i);
   }

   public Name getPropertyName(int index) {
      if (index < m_IndexOffset)
         return super.getPropertyName(index);
      return m_PropertyNames[index - m_IndexOffset];
   }

   public PropertyType getPropertyType(int index) {
      if (index < m_IndexOffset)
         return super.getPropertyType(index);
      return m_PropertyTypes[index - m_IndexOffset];
   }

   public void setPropertyValue(int index, Object value) {
      if (index < m_IndexOffset) {
         super.setPropertyValue(index, value);
         return;
      }
      try {
         index -= m_IndexOffset;
         // Index 0 is the name, which is trimmed just as in setName. Index 1 is the position and
         // index 2 is the reset flag. A value of the wrong class fails the cast and is reported by
         // the catch below.
         switch (index) {
         case 0:
            m_Name = (String)value;
            if (m_Name != null)
               m_Name = m_Name.trim();
            return;
         case 1:
            m_Position = (Integer)value;
            return;
         case 2:
            m_ResetPageCount = (Boolean)value;
            return;
         default:
            throw new IllegalArgumentException("No such property index: " + index + " in " + getClass());
         }
      } catch (Exception e) {
         // Casting a value of the wrong type lands here.
         throw new IllegalArgumentException("Error setting " + index + " with " + value + "(" + (value == null ? null : value.getClass()) + ") : " + e);
      }
   }

   public Object getPropertyValue(Name name) {
      int i = BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
      if (i < 0)
         return super.getPropertyValue(name);
      i += m_IndexOffset;
      return getPropertyValue(i);
   }

   public boolean isLocalPropertyValue(int index) {
      // A null field means the property is unset here, and a read must then fall back to
      // getDefaultPropertyValue.
      return getLocalPropertyValue(index) != null;
   }

   protected Object getLocalPropertyValue(int index) {
      if (index < m_IndexOffset)
         return super.getLocalPropertyValue(index);
      index -= m_IndexOffset;
      switch (index) {
      case 0:
         return m_Name;
      case 1:
         return m_Position;
      case 2:
         return m_ResetPageCount;
      default:
         throw new IllegalArgumentException("No such property index " + (index + m_IndexOffset) + " in " + getClass());
      }
   }

   protected Object getDefaultPropertyValue(int index) {
      if (index < m_IndexOffset)
         return super.getDefaultPropertyValue(index);
      // Resolution stops at the first non-null value. It checks the element's own style first,
      // then the parent styled element (only for names StyleManager marks as inherited), then the
      // resource provider's default style, and finally the current global DefaultStyle.
      Object value = null;
      Name name = m_PropertyNames[index - m_IndexOffset];
      if (m_Style != null)
         value = m_Style.getValue(name);
      if (value == null && StyleManager.isInherited(name)) {
         IStyledElement styled_el = getParentStyledElement();
         if (styled_el != null)
            value = styled_el.getPropertyValue(name);
      }
      if (value == null) {
         IResourceProvider rp = getResourceProvider();
         if (rp != null) {
            IStyle style = rp.getStyle(getDefaultStyle());
            if (style != null)
               value = style.getValue(name);
         }
      }
      if (value == null) {
         value = DefaultStyle.current().getValue(name);
      }
      return value;
   }

   // END Property methods

   protected String m_Name;
   protected Integer m_Position;
   protected Boolean m_ResetPageCount;

   /*
    * Properties
    */
   public String getName() {
      if (m_Name != null)
         return m_Name;
      // The index m_IndexOffset + 1 - 1 is the first local slot, the Name property. Likewise, the
      // + 2 - 1 and + 3 - 1 forms below pick slots 1 and 2.
      return (String)getDefaultPropertyValue(m_IndexOffset + 1 - 1);
   }

   public void setName(String name) {
      m_Name = name;
      if (m_Name != null)
         m_Name = m_Name.trim();
   }

   public int getPosition() {
      Integer v = m_Position;
      if (v == null)
         v = (Integer)getDefaultPropertyValue(m_IndexOffset + 2 - 1);
      return v.intValue();
   }

   public void setPosition(int position) {
      m_Position = Integer.valueOf(position);
   }

   public void setPosition(Integer position) {
      m_Position = position;
   }

   public boolean isResetPageCount() {
      Boolean v = m_ResetPageCount;
      if (v == null)
         v = (Boolean)getDefaultPropertyValue(m_IndexOffset + 3 - 1);
      return v.booleanValue();
   }

   public void setResetPageCount(boolean flag) {
      m_ResetPageCount = Boolean.valueOf(flag);
   }

   public void setResetPageCount(Boolean flag) {
      m_ResetPageCount = flag;
   }

   public PageBreak deepCopy() {
      PageBreak copy = new PageBreak();
      // The fresh instance is filled by the copyInto chain, so the superclass state is copied
      // first. The copied values are immutable String, Integer and Boolean objects, so sharing
      // them does not link the two copies.
      copyInto(copy);
      return copy;
   }

   protected void copyInto(PageBreak copy) {
      super.copyInto(copy);
      copy.m_Name = m_Name;
      copy.m_Position = m_Position;
      copy.m_ResetPageCount = m_ResetPageCount;
   }
}
