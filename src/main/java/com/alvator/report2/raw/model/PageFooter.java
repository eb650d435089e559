/*
 * Models a page-footer chunk that adds no properties of its own to Chunk. Its index-based property
 * table has empty local arrays, so m_IndexOffset equals Chunk's count, and every valid index is
 * passed to the superclass. Any index at or above that count throws. It hides the Growable,
 * Shrinkable and Fill properties inherited from above, both through isHidden and by removing them
 * from getPropertyNames.
 */
package com.alvator.report2.raw.model;

import com.alvator.i18n.Name;
import org.jdom2.Element;
import com.alvator.property.Property;
import com.alvator.property.PropertyImplementor;
import com.alvator.property.PropertyType;
import com.alvator.sax.BeanUtil;
import com.alvator.sax.IBean;

import java.util.Arrays;
import java.util.Set;

public class PageFooter extends Chunk implements IBean, PropertyImplementor {

   /**
    * These three names match the ones removed in getPropertyNames, so each property is hidden both
    * from method lookup and from the listed property set.
    */
   public static boolean isHidden(String method) {
      if (BeanUtil.methodMatches(method, "RawElement.Growable"))
         return true;
      if (BeanUtil.methodMatches(method, "RawElement.Shrinkable"))
         return true;
      if (BeanUtil.methodMatches(method, "RawModelElement.Fill"))
         return true;
      return false;
   }

   public String getTagName() {
      return "page-footer";
   }

   public void loaded() {
      super.loaded();
   }

   public void dispose() {}

   public void copyAttrs(Element node) {
      super.copyAttrs(node);
   }

   public Object shallowCopy() throws InstantiationException, IllegalAccessException {
      return super.shallowCopy();
   }

   // Store default values for every property that has no local value
   public void cacheProperties() {
      // All indices come from Chunk, because the local arrays are empty. Each unset slot is filled
      // with Chunk's resolved default through the superclass setters.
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

   private static String m_PropertyNameStrings[] = {

   };

   private static String m_PropertyTypeStrings[] = {

   };

   private static int m_IndexOffset;
   private static Name m_PropertyNames[];
   private static PropertyType m_PropertyTypes[];

   static {
      try {
         // With empty local arrays, the loop body never runs, and m_IndexOffset is just Chunk's
         // static count. An exception is logged and does not stop class loading.
         m_IndexOffset = Chunk.getStaticPropertyCount();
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
      // The super call must come before the removals, or the superclass would add the three hidden
      // names back.
      super.getPropertyNames(set);

      // Hide inherited properties that don't apply here
      set.remove(Name.apply("RawElement.Growable", ""));
      set.remove(Name.apply("RawElement.Shrinkable", ""));
      set.remove(Name.apply("RawModelElement.Fill", ""));
   }

   public int getPropertyCount() {
      // This equals m_IndexOffset because the local array is empty. For example, if Chunk has 20
      // properties, the count is 20.
      return m_IndexOffset + m_PropertyNameStrings.length;
   }

   public static int getStaticPropertyCount() {
      return m_IndexOffset + m_PropertyNameStrings.length;
   }

   public int getPropertyIndex(String property_name) {
      // The search over the empty local array always misses, so every name is resolved by the
      // superclass.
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
         switch (index) {
         // No local slots exist, so any index at or above the offset lands here. The
         // IllegalArgumentException is then caught below and rethrown with the value and its
         // class.
         default:
            throw new IllegalArgumentException("No such property index: " + index + " in " + getClass());
         }
      } catch (Exception e) {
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
      return getLocalPropertyValue(index) != null;
   }

   protected Object getLocalPropertyValue(int index) {
      if (index < m_IndexOffset)
         return super.getLocalPropertyValue(index);
      // The switch has only a default case, so any index that is not inherited throws. The message
      // shows the original absolute index.
      switch (index - m_IndexOffset) {
      default:
         throw new IllegalArgumentException("No such property index " + index + " in " + getClass());
      }
   }

   protected Object getDefaultPropertyValue(int index) {
      if (index < m_IndexOffset)
         return super.getDefaultPropertyValue(index);
      // An index past the inherited range has no style lookup here and simply yields null.
      return null;
   }

   // END Property methods

   public PageFooter deepCopy() {
      // The copy carries only the state that Chunk's copyInto transfers, since this class adds no
      // fields.
      PageFooter copy = new PageFooter();
      copyInto(copy);
      return copy;
   }

   protected void copyInto(PageFooter copy) {
      super.copyInto(copy);
   }

}
