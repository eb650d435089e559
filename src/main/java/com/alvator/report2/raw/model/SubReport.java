/*
 * Models a report element that embeds another report, holding a report name, section name,
 * data-source name, keep-together flag and an ordered list of Parameter children. Its four own
 * properties take index slots directly after those of RawElement, starting at m_IndexOffset, and
 * any index below the offset is passed to the superclass. Each getter returns the local field when
 * it is non-null and otherwise resolves a default through a chain of styles. loaded, dispose and
 * deepCopy each visit the parameter children as well, and copyAttrs writes only local values as
 * XML attributes.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SubReport
    extends RawElement
    implements IBean, PropertyImplementor,ISectionInvocation,ISplittableElement {

  /**
   * Returns false for every name.
   */
  public static boolean isHidden(String name) { return false; }

  public SubReport() {
  }



  @Override
  public String getTagName() {
    return "sub-report";
  }

  @Override
  public void loaded() {
    super.loaded();
     // The list is iterated without a null check, so it must be non-null here; each parameter is
     // notified after the element itself.
     for (IBean child : m_Parameter) {
      child.loaded();
    }
  }

  @Override
  public void dispose() {
    if (m_Parameter != null) {
      for (IBean child : m_Parameter) {
        child.dispose();
      }
    }
    // After dispose the parameter list is null, and the parameter accessors below throw
    // NullPointerException until setParameterList is called.
    m_Parameter = null;
  }

  @Override
  public void copyAttrs(Element e) {
    // Only local values are written, so a property that comes from a style produces no attribute;
    // keep-together is written as "Yes" or "No", and the superclass then adds its own attributes.
    if (m_ReportName != null) {
      e.setAttribute("report", m_ReportName);
    }
    if (m_SectionName != null) {
      e.setAttribute("section", m_SectionName);
    }
    if (m_DataSourceName != null) {
      e.setAttribute("data-source", m_DataSourceName);
    }
    if (m_KeepTogether != null) {
      e.setAttribute("keep-together",
          (m_KeepTogether.booleanValue() ? "Yes" : "No"));
    }
    super.copyAttrs(e);
  }

  @Override
  public Object shallowCopy()
        throws InstantiationException, IllegalAccessException {
    return super.shallowCopy();
  }



  public void addParameter(Parameter s) {
    m_Parameter.add(s);
  }

  public void addParameter(int index, Parameter s) {
    m_Parameter.add(index, s);
  }

  public void addAllParameters(Collection<Parameter> s) {
    m_Parameter.addAll(s);
  }

  public int indexOfParameter(Parameter s) {
    return m_Parameter.indexOf(s);
  }

  public void removeParameter(Parameter s) {
    m_Parameter.remove(s);
  }

  /**
   * Removes every parameter that is equal to some member of s, not just its first occurrence.
   */
  public void removeAllParameters(Collection s) {
    m_Parameter.removeAll(s);
  }

    public void removeAllParameters() {
    m_Parameter.clear();
  }

  public Parameter getParameter(int i) {
    return m_Parameter.get(i);
  }

  public int getParameterCount() {
    return m_Parameter.size();
  }

  public Iterator<Parameter> getParameterIterator() {
    return m_Parameter.iterator();
  }

  public List<Parameter> getParameterList() {
    // Returns the internal list itself, so changes the caller makes to it change this element's
    // parameters.
    return m_Parameter;
  }

  public void setParameterList(List<Parameter> s) {
    // Stores the given list without copying it, so the caller and this element share it; null is
    // accepted and makes the other parameter methods throw.
    m_Parameter = s;
  }

  /**
   * Ordered parameter children; the initializer gives every new instance an empty list.
   */
  protected List<Parameter> m_Parameter = new ArrayList<Parameter>();



  /**
   * A null value means unset, and the getter then falls back to getDefaultPropertyValue; stored
   * values are already trimmed.
   */
  protected String m_ReportName;

  protected String m_SectionName;

  protected String m_DataSourceName;

  protected Boolean m_KeepTogether;

  /**
   * Fills every unset slot, including inherited ones, with its resolved default so that later
   * reads no longer depend on styles; a slot whose default is also null stays unset, and filled
   * slots are afterwards written by copyAttrs.
   */
  public void cacheProperties() {
    int c = getPropertyCount();
    for (int i=0; i<c; ++i) {
      if (getLocalPropertyValue(i) == null) {
        setPropertyValue(i, getDefaultPropertyValue(i));
      }
    }
  }

  public String getReportName() {
    if (m_ReportName != null) {
      return m_ReportName;
    } else {
      // Offset plus one minus one is own slot 0, "SubReport.ReportName"; with an offset of 10 this
      // is absolute index 10.
      return
        (String)getDefaultPropertyValue(m_IndexOffset+1-1);
    }
  }

  public void setReportName(String value) {
    // Trimming keeps null as null but turns an all-blank string into "", which is non-null and so
    // counts as a local value.
    m_ReportName = value;
    if (m_ReportName != null) {
      m_ReportName = m_ReportName.trim();
    }
  }

  public String getSectionName() {
    if (m_SectionName != null) {
      return m_SectionName;
    } else {
      return
        (String)getDefaultPropertyValue(m_IndexOffset+2-1);
    }
  }

  public void setSectionName(String value) {
    m_SectionName = value;
    if (m_SectionName != null) {
      m_SectionName = m_SectionName.trim();
    }
  }

  public String getDataSourceName() {
    if (m_DataSourceName != null) {
      return m_DataSourceName;
    } else {
      return
        (String)getDefaultPropertyValue(m_IndexOffset+3-1);
    }
  }

  public void setDataSourceName(String value) {
    m_DataSourceName = value;
    if (m_DataSourceName != null) {
      m_DataSourceName = m_DataSourceName.trim();
    }
  }

  public boolean isKeepTogether() {
    Boolean value = m_KeepTogether;
    if (value == null) {
      // Own slot 3, "Common.KeepTogether"; if no level of the style chain yields a value, value
      // stays null and booleanValue throws NullPointerException.
      value =
        (Boolean)getDefaultPropertyValue(m_IndexOffset+4-1);
    }
    return value.booleanValue();
  }

  public void setKeepTogether(boolean value) {
    // The primitive overload always sets a local value, while the Boolean overload below also
    // accepts null to clear it back to the style default.
    m_KeepTogether = value;
  }

  public void setKeepTogether(Boolean value) {
    m_KeepTogether = value;
  }

  /**
   * Adds this class's four names, then lets the superclass add its own names to the same set.
   */
  public void getPropertyNames(Set<Name> c) {
    c.addAll(Arrays.asList(m_PropertyNames));
    super.getPropertyNames(c);
  }

  /* Property Implementation */
  public int getPropertyCount() {
    // Inherited count plus this class's four names, e.g. 10 + 4 = 14 when RawElement has 10
    // properties.
    return m_IndexOffset+ m_PropertyNameStrings.length;
  }
  public static  int getStaticPropertyCount() {
    return m_IndexOffset+m_PropertyNameStrings.length;
  }

  /**
   * Own names are checked first and shifted by the offset; with offset 10,
   * "SubReport.DataSourceName" is found at 2 and returned as 12.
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
      // A new Property bound to this element and the absolute index is built on every call.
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
   * Applies the same trimming as the named setters; the absolute index is first reduced to own
   * slots 0 to 3.
   */
  public void setPropertyValue(int index, Object value) {
    if (index<m_IndexOffset) {
      super.setPropertyValue(index, value);
    }
    else {
    try {
      index -= m_IndexOffset;
      switch (index) {
        case 0: {
          m_ReportName = (String)value;
          if (m_ReportName != null) {
            m_ReportName = m_ReportName.trim();
          }
          break;
        }
        case 1: {
          m_SectionName = (String)value;
          if (m_SectionName != null) {
            m_SectionName = m_SectionName.trim();
          }
          break;
        }
        case 2: {
          m_DataSourceName = (String)value;
          if (m_DataSourceName != null) {
            m_DataSourceName = m_DataSourceName.trim();
          }
          break;
        }
        case 3: {
          m_KeepTogether = (Boolean)value;
          break;
        }
        default:
          // This exception is caught by the handler below and wrapped again; both messages show
          // the slot relative to the offset, because index has already been reduced.
          throw new IllegalArgumentException(
            "No such property index: " + index+
            " in " + getClass());
      }
    } catch (Exception x) {
      // Any failure, including a ClassCastException from a wrongly typed value, is rethrown as
      // IllegalArgumentException.
      throw new IllegalArgumentException("Error setting "
            + index + " with " + value + "(" + (value == null ? null : value.getClass()) + ") : " + x);
    }
    }
  }

  /**
   * Own names are converted to their absolute index and passed to getPropertyValue(int); other
   * names go to the superclass.
   */
  public Object getPropertyValue(Name name) {
    int index =  BeanUtil.indexOf(name.getName(), m_PropertyNameStrings);
    if (index < 0) {
      return super.getPropertyValue(name);
    } else {
    return getPropertyValue(index+m_IndexOffset);
    }
  }

  public boolean isLocalPropertyValue(int index) {
    // A property counts as local whenever its field is non-null, so an explicit Boolean.FALSE for
    // keep-together is local.
    return getLocalPropertyValue(index)!=null;
  }

  /*---------------------------------------------------------------------------
  //  Reflection Property Support
  ---------------------------------------------------------------------------*/
  protected Object getLocalPropertyValue(int index) {
    // Returns the raw field with no fallback; the slot order matches m_PropertyNameStrings.
    if (index<m_IndexOffset) {return super.getLocalPropertyValue(index);}
    switch (index-m_IndexOffset) {
      case 0: {
  return m_ReportName;
      }
      case 1: {
  return m_SectionName;
      }
      case 2: {
  return m_DataSourceName;
      }
      case 3: {
  return m_KeepTogether;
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
    // The first non-null value wins, in order: this element's own style, the parent's resolved
    // value when StyleManager marks the property as inherited, the resource provider's style named
    // by getDefaultStyle, and finally DefaultStyle.current().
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
    "SubReport.ReportName".intern(),
    "SubReport.SectionName".intern(),
    "SubReport.DataSourceName".intern(),
    "Common.KeepTogether".intern(),
    };

  /**
   * Type names pair with m_PropertyNameStrings by position, so both arrays must keep the same
   * length and order.
   */
  private static String[] m_PropertyTypeStrings = {
    "Wizard",
    "Wizard",
    "Wizard",
    "Boolean",
    };

  /**
   * Set to RawElement's static property count so that this class's slots follow the inherited ones
   * without overlapping them.
   */
  private static int m_IndexOffset ;
  private static Name[] m_PropertyNames;
  private static PropertyType[] m_PropertyTypes;
  static {
    // Any Throwable is only logged, so the class still loads, possibly with arrays that were left
    // null or partly filled.
    try {
    m_IndexOffset = RawElement.getStaticPropertyCount();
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

  public SubReport deepCopy() {
    // The copy starts empty and is then filled by copyInto, which also runs the RawElement copy.
    SubReport copy = new SubReport();
    copyInto(copy);
    return copy;
  }
  protected void copyInto(SubReport copy) {
    super.copyInto(copy);
    // Strings and the Boolean are immutable, so sharing these references is enough.
    copy.m_ReportName = m_ReportName;
    copy.m_SectionName = m_SectionName;
    copy.m_DataSourceName = m_DataSourceName;
    copy.m_KeepTogether = m_KeepTogether;
    // The copy gets its own list of deep-copied parameters, so adding or removing parameters on
    // one element leaves the other alone; a null list on this element makes the loop throw.
    copy.m_Parameter = new ArrayList<Parameter>();
    for (Parameter i: m_Parameter) {
      copy.addParameter(i.deepCopy());
    }
  }


}
