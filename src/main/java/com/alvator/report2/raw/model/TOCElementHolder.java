/*
 * Provides an abstract base for table-of-contents chunks, each holding a table-of-contents flag, a
 * Locale, a Format and a ControlSource. A new instance starts with the flag set to FALSE and a
 * control source of type "Literal", so both of these are local values from the start. Its four
 * properties take slots after Chunk's, starting at m_IndexOffset, and each getter falls back to a
 * style-chain default when its field is null. Subclasses implement deepCopy and call copyInto,
 * which deep-copies the format and control source.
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
import java.util.Locale;
import java.util.Set;

public abstract class TOCElementHolder
    extends Chunk implements IBean, PropertyImplementor, IControlSourceHolder,
      IFormatHolder {

  /**
   * Returns false for every name.
   */
  public static boolean isHidden(String name) { return false; }
  public TOCElementHolder() {
    // Because of this literal control source, getControlSource consults styles only once the field
    // has been set to null or cleared by dispose.
    m_ControlSource = new ControlSource();
    m_ControlSource.setType("Literal");
  }

  public String getTagName() {
    return "toc";
  }

  public void loaded() {
    // Either child may be null, for example after dispose or after a setter was given null, hence
    // the checks.
    super.loaded();
    if (m_Format != null) {
      m_Format.loaded();
    }
    if (m_ControlSource != null) {
      m_ControlSource.loaded();
    }
  }

  public void dispose() {
    // Both children are disposed and nulled, so afterwards getFormat and getControlSource resolve
    // through the style chain.
    if (m_Format != null) {
      m_Format.dispose();
      m_Format = null;
    }
    if (m_ControlSource != null) {
      m_ControlSource.dispose();
      m_ControlSource = null;
    }
  }

  protected Format m_Format;
  protected ControlSource m_ControlSource;

  /**
   * Starting at FALSE makes isTableOfContents return false on a new holder without consulting
   * styles.
   */
  protected Boolean m_TableOfContents =  Boolean.FALSE;

  @Override
  public void copyAttrs(Element element) {
    // Only the flag and the locale are written as attributes; the flag is written as "Yes" or "No"
    // and the locale through toString, e.g. "en_US".
    if (m_TableOfContents != null) {
      element.setAttribute("table-of-contents", m_TableOfContents.booleanValue() ? "Yes" : "No");
    }
    if (m_Locale != null) {
      element.setAttribute("locale", m_Locale.toString());
    }
    super.copyAttrs(element);
  }

  @Override
  public Object shallowCopy()
      throws InstantiationException, IllegalAccessException {
    return super.shallowCopy();
  }

  /**
   * Fills every unset slot, inherited ones included, with its resolved default; slots whose
   * default is null stay unset.
   */
  public void cacheProperties() {
    int c = getPropertyCount();
    for (int i=0; i<c; ++i) {
      if (getLocalPropertyValue(i) == null) {
        setPropertyValue(i, getDefaultPropertyValue(i));
      }
    }
  }

  public Format getFormat() {
    if (m_Format != null) {
      return m_Format;
    } else {
      // Offset plus three minus one is own slot 2, "Field.Format", even though format is the third
      // property in declaration order.
      return
        (Format)getDefaultPropertyValue(m_IndexOffset+3-1);
    }
  }

  public void setFormat(Format value) {
    m_Format = value;
  }

  public ControlSource getControlSource() {
    if (m_ControlSource != null) {
      return m_ControlSource;
    } else {
      // Own slot 3, "TOCElementHolder.ControlSource".
      return
        (ControlSource)getDefaultPropertyValue(m_IndexOffset+4-1);
    }
  }

  public void setControlSource(ControlSource value) {
    m_ControlSource = value;
  }

  public boolean isTableOfContents() {
    Boolean value = m_TableOfContents;
    if (value == null) {
      // Own slot 0; if the field was set to null and no style supplies a value, unboxing throws
      // NullPointerException.
      value =
        (Boolean)getDefaultPropertyValue(m_IndexOffset+1-1);
    }
    return value.booleanValue();
  }


  public void setTableOfContents(boolean value) {
    m_TableOfContents = value;
  }

  /**
   * Passing null clears the local flag, so the style default applies again.
   */
  public void setTableOfContents(Boolean value) {
    m_TableOfContents = value;
  }

  protected Locale m_Locale;


  public Locale getLocale() {
    if (m_Locale != null) {
      return m_Locale;
    } else {
      // Own slot 1, "Common.Locale".
      return
        (Locale)getDefaultPropertyValue(m_IndexOffset+2-1);
    }
  }

  public void setLocale(Locale value) {
    m_Locale = value;
  }

  public void getPropertyNames(Set<Name> c) {
    c.addAll(Arrays.asList(m_PropertyNames));
    super.getPropertyNames(c);
  }

  /* Property Implementation */
  public int getPropertyCount() {
    // Chunk's count plus this class's four names.
    return m_IndexOffset+ m_PropertyNameStrings.length;
  }
  public static  int getStaticPropertyCount() {
    return m_IndexOffset+m_PropertyNameStrings.length;
  }

  /**
   * Own names win over inherited ones; with an offset of 8, "Field.Format" is found at 2 and
   * returned as 10.
   */
  public int getPropertyIndex(String name) {
    int index =  BeanUtil.indexOf(name, m_PropertyNameStrings);
    if (index < 0) {
      return super.getPropertyIndex(name);
    } else {
    return index+m_IndexOffset;
    }
  }

  public Property getProperty(Name name) {
    int index =  BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
    if (index < 0) {
      return super.getProperty(name);
    } else {
      index += m_IndexOffset;
      return new Property(this, index);
    }
  }

  public Name getPropertyName(int index) {
    if (index<m_IndexOffset) {
      return super.getPropertyName(index);
    }
    else
      return m_PropertyNames[index-m_IndexOffset];
  }

  public PropertyType getPropertyType(int index) {
    if (index<m_IndexOffset) {
      return super.getPropertyType(index);
    }
    else
      return m_PropertyTypes[index-m_IndexOffset];
  }

  /**
   * Values are stored by reference with no trimming or copying, and anything below the offset goes
   * to Chunk.
   */
  public void setPropertyValue(int index, Object value) {
    if (index<m_IndexOffset) {
      super.setPropertyValue(index, value);
    }
    else {
    try {
      index -= m_IndexOffset;
      // Slot order here differs from the order of the getters: 0 TableOfContents, 1 Locale, 2
      // Format, 3 ControlSource, matching m_PropertyNameStrings.
      switch (index) {
        case 0: {
          m_TableOfContents = (Boolean)value;
          break;
        }
        case 1: {
          m_Locale = (Locale)value;
          break;
        }
        case 2: {
          m_Format = (Format)value;
          break;
        }
        case 3: {
          m_ControlSource = (ControlSource)value;
          break;
        }
        default:
          throw new IllegalArgumentException(
            "No such property index: " + index+
            " in " + getClass());
      }
    } catch (Exception x) {
      // Wrong-typed values surface as IllegalArgumentException.
      throw new IllegalArgumentException("Error setting "
            + index + " with " + value + "(" + (value == null ? null : value.getClass()) + ") : " + x);
    }
    }
  }

  public Object getPropertyValue(Name name) {
    int index =  BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
    if (index < 0) {
      return super.getPropertyValue(name);
    } else {
    return getPropertyValue(index+m_IndexOffset);
    }
  }

  /**
   * Because the flag starts as Boolean.FALSE and a literal control source is created in the
   * constructor, slots 0 and 3 are local on a new holder.
   */
  public boolean isLocalPropertyValue(int index) {
    return getLocalPropertyValue(index)!=null;
  }

  /*---------------------------------------------------------------------------
  //  Reflection Property Support
  ---------------------------------------------------------------------------*/
  protected Object getLocalPropertyValue(int index) {
    // Returns the raw field with no fallback, in the order 0 TableOfContents, 1 Locale, 2 Format,
    // 3 ControlSource.
    if (index<m_IndexOffset) {return super.getLocalPropertyValue(index);}
    switch (index-m_IndexOffset) {
      case 0: {
  return m_TableOfContents;
      }
      case 1: {
  return m_Locale;
      }
      case 2: {
  return m_Format;
      }
      case 3: {
  return m_ControlSource;
      }
      default:
      throw new IllegalArgumentException(
      "No such property index "+ index + " in " + getClass());
    }
  }

  /*---------------------------------------------------------------------------
  //  Reflection Property Support
  ---------------------------------------------------------------------------*/

  protected Object getDefaultPropertyValue(int index) {
    // Uses the same four-step fallback as SubReport, so for example a Locale absent from this
    // element's style, an inheriting parent and the provider's default style comes from
    // DefaultStyle.current().
    if (index<m_IndexOffset) {return super.getDefaultPropertyValue(index);}
    Object value = null;
    Name property = m_PropertyNames[index-m_IndexOffset];
    if (m_Style != null) {
      value = m_Style.getValue(property);
    }
    if (value == null && StyleManager.isInherited(property)) {
      IStyledElement parent = getParentStyledElement();
      if (parent != null) {
        value = parent.getPropertyValue(property);
      }
    }
    if (value == null) {
      IResourceProvider rp = getResourceProvider();
      if (rp != null) {
        IStyle style = rp.getStyle(getDefaultStyle());
        if (style != null) {
          value = style.getValue(property);
        }
      }

    }
    if (value == null) {
      value = DefaultStyle.current().getValue(property);
    }
    return value;
  }

  /*---------------------------------------------------------------------------
  //  Reflection Property Support
  ---------------------------------------------------------------------------*/

  private static String[] m_PropertyNameStrings = {
    "TOCElementHolder.TableOfContents".intern(),
    "Common.Locale".intern(),
    "Field.Format".intern(),
    "TOCElementHolder.ControlSource".intern(),
    };

  /**
   * Types pair with m_PropertyNameStrings by position, so the two arrays must keep the same length
   * and order.
   */
  private static String[] m_PropertyTypeStrings = {
    "Boolean",
    "Locale",
    "Format",
    "ControlSource",
    };

  /**
   * Set to Chunk's static property count, so this class's slots follow Chunk's.
   */
  private static int m_IndexOffset ;
  private static Name[] m_PropertyNames;
  private static PropertyType[] m_PropertyTypes;
  static {
    // Any Throwable is only logged, so the class still loads, possibly with the arrays left null
    // or partly filled.
    try {
    m_IndexOffset = Chunk.getStaticPropertyCount();
    int c = m_PropertyNameStrings.length;
    m_PropertyNames = new Name[c];
    m_PropertyTypes = new PropertyType[c];
    for (int i=0; i<c; ++i) {
      m_PropertyNames[i]=BeanUtil.getName(m_PropertyNameStrings[i]);
      m_PropertyTypes[i]=BeanUtil.getType(m_PropertyTypeStrings[i]);
    }
    } catch (Throwable e) {logError("Error in property initialization", e);}
  }
  public static int getIndexOffset() {
   return m_IndexOffset;
  }

  /**
   * Each subclass creates its own instance and then calls copyInto to fill it.
   */
  public abstract TOCElementHolder deepCopy();
  protected void copyInto(TOCElementHolder copy) {
    super.copyInto(copy);
    // Boolean and Locale are immutable, so sharing these references is enough.
    copy.m_TableOfContents = m_TableOfContents;
    copy.m_Locale = m_Locale;
    // Format and control source are deep-copied; a control source that is null in the source is
    // null in the copy too, replacing the literal one its constructor made.
    if (m_Format != null) {
      // When this element has no format, the copy's format field keeps the value its constructor
      // left, which is null.
      copy.m_Format = m_Format.deepCopy();
    }
    copy.m_ControlSource = m_ControlSource == null ? null : m_ControlSource.deepCopy();
  }


}
