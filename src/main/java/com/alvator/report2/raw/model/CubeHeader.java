/*
 * Models an abstract report element with an ordered list of CubeLevel children and 22 styling
 * properties: text, font, background, padding, border and title. Each property lives in a nullable
 * field, where null means unset; its getter then resolves a value through getDefaultPropertyValue.
 * That method tries the element's style, then a parent value for inherited properties, then the
 * resource provider's default style, and finally DefaultStyle.current(). Property indexes continue
 * after RawModelElement's: indexes below m_IndexOffset go to the superclass, and the rest map onto
 * local arrays and switch cases that must share one order. The lifecycle methods pass
 * notifications to the child levels.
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

/**
 * Abstract because deepCopy has no body here; a concrete subclass creates the new instance and can
 * fill it through copyInto.
 */
public abstract class CubeHeader
  extends RawModelElement
  implements IBean,
             PropertyImplementor,
             ITextElement {
  /**
   * Returns <code>true</code> if the set, get, or has method for the
   * named property is not available in the current version.
   */
  public static boolean isHidden(String rstrPropertyName) {
    // These are the same four RawModelElement names that getPropertyNames strips, so hiding a
    // property takes both places; adding or dropping a name in one needs the same change in the
    // other.
    if(BeanUtil.methodMatches(rstrPropertyName,"RawModelElement.RenderIf")){
      return true;
    }
    if(BeanUtil.methodMatches(rstrPropertyName,"RawModelElement.OnRenderBegin")){
      return true;
    }
    if(BeanUtil.methodMatches(rstrPropertyName,"RawModelElement.OnRenderEnd")){
      return true;
    }
    if(BeanUtil.methodMatches(rstrPropertyName,"RawModelElement.LockHandles")){
      return true;
    }
    return false;
  }

  /**
   * Returns the tag name for this element type.
   */
  public String getTagName() {
    return "cube-header";
  }

  /**
   * When an object is reloaded from a file, or copied, or reused as a
   * prototype, then notification is sent to the object. Objects should
   * cache child elements, establish event listeners, and report any
   * state management errors.
   */
  public void loaded() {
    // The superclass is notified before the children, and each CubeLevel is notified in list
    // order; the loop needs m_Item to be non-null, so after dispose a new list must be installed
    // with setItemList first.
    super.loaded();
    for (IBean bean : m_Item)
      bean.loaded();
  }

  /**
   * When a document is closed or elements are removed from the object
   * hierarchy, all child elements must receive a dispose notification,
   * so that shared resources can be relinquished.
   */
  public void dispose() {
    // The null check lets dispose run more than once: the first call nulls the list, and any later
    // call skips the loop.
    if( m_Item != null) {
      for (IBean bean : m_Item)
        bean.dispose();
    }
    // From here on every item accessor dereferences null until setItemList installs a list.
    m_Item = null;
  }

  /**
   * Copies all of the locally set properties of this object into the
   * attribute collection of the XML element.
   */
  public void copyAttrs(Element relement) {
    // Only locally set fields are written, so values that come from styles or defaults stay out of
    // the XML; booleans become Yes or No and integers their decimal text, e.g. a local left
    // padding of 120 writes padding-left="120".
    if (m_TextAlign != null)
      relement.setAttribute("text-align",m_TextAlign);
    if (m_FontName != null)
      relement.setAttribute("font-name",m_FontName);
    if (m_FontSize != null)
      relement.setAttribute("font-size",m_FontSize.toString());
    if (m_FontBold != null)
      relement.setAttribute("font-bold",m_FontBold.booleanValue() ? "Yes" : "No");
    if (m_FontItalic != null)
      relement.setAttribute("font-italic",m_FontItalic.booleanValue() ? "Yes" : "No");
    if (m_FontColor != null)
      relement.setAttribute("font-color",m_FontColor);
    if (m_FontUnderline != null)
      relement.setAttribute("font-underline",m_FontUnderline.booleanValue() ? "Yes" : "No");
    if (m_FontStrikethrough != null)
      relement.setAttribute("font-strikethrough",m_FontStrikethrough.booleanValue() ? "Yes" : "No");
    if (m_BackgroundTopLeft != null)
      relement.setAttribute("background-top-left",m_BackgroundTopLeft);
    if (m_BackgroundBottomRight != null)
      relement.setAttribute("background-bottom-right",m_BackgroundBottomRight);
    if (m_PaddingLeft != null)
      relement.setAttribute("padding-left",m_PaddingLeft.toString());
    if (m_PaddingRight != null)
      relement.setAttribute("padding-right",m_PaddingRight.toString());
    if (m_PaddingTop != null)
      relement.setAttribute("padding-top",m_PaddingTop.toString());
    if (m_PaddingBottom != null)
      relement.setAttribute("padding-bottom",m_PaddingBottom.toString());
    if (m_BorderStyle != null)
      relement.setAttribute("border-style",m_BorderStyle);
    if (m_BorderWidth != null)
      relement.setAttribute("border-width",m_BorderWidth.toString());
    if (m_BorderColor != null)
      relement.setAttribute("border-color",m_BorderColor);
    if (m_BorderLeft != null)
      relement.setAttribute("border-left",m_BorderLeft.booleanValue() ? "Yes" : "No");
    if (m_BorderRight != null)
      relement.setAttribute("border-right",m_BorderRight.booleanValue() ? "Yes" : "No");
    if (m_BorderTop != null)
      relement.setAttribute("border-top",m_BorderTop.booleanValue() ? "Yes" : "No");
    if (m_BorderBottom != null)
      relement.setAttribute("border-bottom",m_BorderBottom.booleanValue() ? "Yes" : "No");
    if (m_Title != null)
      relement.setAttribute("title",m_Title);
    // Superclass attributes are added after the local ones.
    super.copyAttrs(relement);
  }

  /**
   * Copies only the properties; child element references are left
   * unchanged.
   */
  public Object shallowCopy()
    throws InstantiationException,
           IllegalAccessException {
    // Nothing is added to the superclass result here; neither m_Item nor the local fields are
    // touched in this override.
    return super.shallowCopy();
  }

  /**
  * Returns the left margin width, including padding and border.
  **/
  public int getLeftMargin() {
    // Works on resolved values, so defaults count too. Example: padding 60, border width 20,
    // BorderLeft true and any style other than None give 80; with style None or BorderLeft false
    // the result is 60.
    int res = getPaddingLeft();

    // The width is added only when this side's border is on and the shared border style is not the
    // exact string None; a null style also passes the test, because equals against null returns
    // false.
    if( isBorderLeft() && ! "None".equals( getBorderStyle()))
      res += getBorderWidth();
    return res;
  }

  /**
  * Returns the top margin Height, including padding and border.
  **/
  public int getTopMargin() {
    // Same rule as getLeftMargin, using the top padding and the BorderTop flag.
    int res = getPaddingTop();

    if( isBorderTop() && ! "None".equals( getBorderStyle()))
      res += getBorderWidth();
    return res;
  }

  /**
  * Returns the right margin width, including padding and border.
  **/
  public int getRightMargin() {
    // Same rule as getLeftMargin, using the right padding and the BorderRight flag.
    int res = getPaddingRight();

    if( isBorderRight() && ! "None".equals( getBorderStyle()))
      res += getBorderWidth();
    return res;
  }

  /**
  * Returns the bottom margin height, including padding and border.
  **/
  public int getBottomMargin() {
    // Same rule as getLeftMargin, using the bottom padding and the BorderBottom flag.
    int res = getPaddingBottom();

    if( isBorderBottom() && ! "None".equals( getBorderStyle()))
      res += getBorderWidth();
    return res;
  }

  /**
   * Appends without checks, so duplicates and null go in as far as the current list allows; that
   * list may be any List passed to setItemList.
   */
  public void addItem( CubeLevel relement) {
    m_Item.add( relement);
  }

  /**
   * cnt is an insertion position from 0 to getItemCount(), and later items shift right; other
   * values raise the list's IndexOutOfBoundsException.
   */
  public void addItem( int cnt, CubeLevel relement) {
    m_Item.add( cnt, relement);
  }

  public void addAllItems( Collection<CubeLevel> relement) {
    m_Item.addAll( relement);
  }

  /**
   * Matches with equals and returns -1 when the level is absent.
   */
  public int indexOfItem( CubeLevel relement) {
    return m_Item.indexOf( relement);
  }

  public void removeItem( CubeLevel relement) {
    // Removes only the first equal entry; an absent level changes nothing.
    m_Item.remove( relement);
  }

  @SuppressWarnings("rawtypes")
  public void removeAllItems( Collection relement) {
    // Every occurrence of any element of the collection is removed; the raw type lets callers pass
    // collections of any element type.
    m_Item.removeAll( relement);
  }

  public void removeAllItems() {
    m_Item.clear();
  }

  public CubeLevel getItem( int index) {
    // index must lie from 0 to getItemCount() - 1, or the list throws IndexOutOfBoundsException.
    return m_Item.get( index);
  }

  public int getItemCount() {
    return m_Item.size();
  }

  public Iterator<CubeLevel> getItemIterator() {
    return m_Item.iterator();
  }

  public List<CubeLevel> getItemList() {
    // Returns the live list, not a copy, so changes made by the caller show up in loaded, dispose
    // and copyInto.
    return m_Item;
  }

  public void setItemList( List<CubeLevel> relement) {
    // Stores the caller's list itself, so changes through either reference are shared; a null
    // argument leaves the item methods failing as they do after dispose.
    m_Item = relement;
  }

  /**
   * Child levels in display order; loaded and dispose reach each one, and copyInto deep-copies
   * each into the target.
   */
  protected List<CubeLevel> m_Item = new ArrayList<CubeLevel>();

  /**
   * Each of these nullable fields holds a locally set value; null means unset, and the getter then
   * falls back to getDefaultPropertyValue. Their order matches m_PropertyNameStrings and both
   * switch statements.
   */
  protected String m_TextAlign;

  protected String m_FontName;

  protected Integer m_FontSize;

  protected Boolean m_FontBold;

  protected Boolean m_FontItalic;

  protected String m_FontColor;

  protected Boolean m_FontUnderline;

  protected Boolean m_FontStrikethrough;

  protected String m_BackgroundTopLeft;

  protected String m_BackgroundBottomRight;

  protected Integer m_PaddingLeft;

  protected Integer m_PaddingRight;

  protected Integer m_PaddingTop;

  protected Integer m_PaddingBottom;

  protected String m_BorderStyle;

  protected Integer m_BorderWidth;

  protected String m_BorderColor;

  protected Boolean m_BorderLeft;

  protected Boolean m_BorderRight;

  protected Boolean m_BorderTop;

  protected Boolean m_BorderBottom;

  protected String m_Title;

/**
 * Stores the default value locally for every property that has no
 * local value.
 */
public void cacheProperties() {
  // The count includes the inherited properties, so indexes below m_IndexOffset go through the
  // superclass's local and default lookups.
  int nCount = getPropertyCount();
  for (int i = 0; i < nCount; i++) {
    if (getLocalPropertyValue(i) == null) {
      // Freezes the resolved default as a local value, so later style changes no longer reach it
      // and copyAttrs will write it. Example: FontSize unset with a resolved default of 10 stores
      // 10 in m_FontSize; sizes pass through the clamping setters, so a negative default is stored
      // as 0.
      setPropertyValue(i,getDefaultPropertyValue(i));
    }
  }
}

  public String getTextAlign() {
    if (m_TextAlign != null)
      return m_TextAlign;
    // m_IndexOffset + n - 1 turns the property's 1-based position into its 0-based slot, so
    // TextAlign is slot m_IndexOffset and Title is m_IndexOffset + 21.
    return (String) getDefaultPropertyValue(m_IndexOffset + 1 - 1);
  }

  public void setTextAlign(String text) {
    m_TextAlign = text;
  }

  public String getFontName() {
    if (m_FontName != null)
      return m_FontName;
    return (String) getDefaultPropertyValue(m_IndexOffset + 2 - 1);
  }

  public void setFontName(String text) {
    m_FontName = text;
  }

  public int getFontSize() {
    // Unboxing needs the default chain to return an Integer here; if every source returns null,
    // intValue throws NullPointerException.
    Integer iVal = m_FontSize;
    if (iVal == null)
      iVal = (Integer) getDefaultPropertyValue(m_IndexOffset + 3 - 1);
    return iVal.intValue();
  }

  public void setFontSize(int iVal) {
    // Negative sizes are clamped, e.g. -4 is stored as 0; the result always becomes a local
    // override.
    if (iVal < 0)
      iVal = 0;
    m_FontSize = Integer.valueOf(iVal);
  }

  public void setFontSize(Integer iVal) {
    // The boxed form keeps null, which clears the local value and returns the getter to the
    // default chain; negatives are still clamped to 0.
    if (iVal != null && iVal < 0)
      iVal = 0;
    m_FontSize = iVal;
  }

  public boolean isFontBold() {
    Boolean flag = m_FontBold;
    if (flag == null)
      flag = (Boolean) getDefaultPropertyValue(m_IndexOffset + 4 - 1);
    return flag.booleanValue();
  }

  public void setFontBold(boolean flag) {
    // The primitive form can only set a value; the Boolean overload can also clear it with null.
    m_FontBold = Boolean.valueOf(flag);
  }

  public void setFontBold(Boolean flag) {
    m_FontBold = flag;
  }

  public boolean isFontItalic() {
    Boolean flag = m_FontItalic;
    if (flag == null)
      flag = (Boolean) getDefaultPropertyValue(m_IndexOffset + 5 - 1);
    return flag.booleanValue();
  }

  public void setFontItalic(boolean flag) {
    m_FontItalic = Boolean.valueOf(flag);
  }

  public void setFontItalic(Boolean flag) {
    m_FontItalic = flag;
  }

  public String getFontColor() {
    if (m_FontColor != null)
      return m_FontColor;
    return (String) getDefaultPropertyValue(m_IndexOffset + 6 - 1);
  }

  public void setFontColor(String text) {
    m_FontColor = text;
  }

  public boolean isFontUnderline() {
    Boolean flag = m_FontUnderline;
    if (flag == null)
      flag = (Boolean) getDefaultPropertyValue(m_IndexOffset + 7 - 1);
    return flag.booleanValue();
  }

  public void setFontUnderline(boolean flag) {
    m_FontUnderline = Boolean.valueOf(flag);
  }

  public void setFontUnderline(Boolean flag) {
    m_FontUnderline = flag;
  }

  public boolean isFontStrikethrough() {
    Boolean flag = m_FontStrikethrough;
    if (flag == null)
      flag = (Boolean) getDefaultPropertyValue(m_IndexOffset + 8 - 1);
    return flag.booleanValue();
  }

  public void setFontStrikethrough(boolean flag) {
    m_FontStrikethrough = Boolean.valueOf(flag);
  }

  public void setFontStrikethrough(Boolean flag) {
    m_FontStrikethrough = flag;
  }

  public String getBackgroundTopLeft() {
    if (m_BackgroundTopLeft != null)
      return m_BackgroundTopLeft;
    return (String) getDefaultPropertyValue(m_IndexOffset + 9 - 1);
  }

  public void setBackgroundTopLeft(String text) {
    m_BackgroundTopLeft = text;
  }

  public String getBackgroundBottomRight() {
    if (m_BackgroundBottomRight != null)
      return m_BackgroundBottomRight;
    return (String) getDefaultPropertyValue(m_IndexOffset + 10 - 1);
  }

  public void setBackgroundBottomRight(String text) {
    m_BackgroundBottomRight = text;
  }

  public int getPaddingLeft() {
    Integer iVal = m_PaddingLeft;
    if (iVal == null)
      iVal = (Integer) getDefaultPropertyValue(m_IndexOffset + 11 - 1);
    return iVal.intValue();
  }

  public void setPaddingLeft(int iVal) {
    if (iVal < 0)
      iVal = 0;
    m_PaddingLeft = Integer.valueOf(iVal);
  }

  public void setPaddingLeft(Integer iVal) {
    if (iVal != null && iVal < 0)
      iVal = 0;
    m_PaddingLeft = iVal;
  }

  public int getPaddingRight() {
    Integer iVal = m_PaddingRight;
    if (iVal == null)
      iVal = (Integer) getDefaultPropertyValue(m_IndexOffset + 12 - 1);
    return iVal.intValue();
  }

  public void setPaddingRight(int iVal) {
    if (iVal < 0)
      iVal = 0;
    m_PaddingRight = Integer.valueOf(iVal);
  }

  public void setPaddingRight(Integer iVal) {
    if (iVal != null && iVal < 0)
      iVal = 0;
    m_PaddingRight = iVal;
  }

  public int getPaddingTop() {
    Integer iVal = m_PaddingTop;
    if (iVal == null)
      iVal = (Integer) getDefaultPropertyValue(m_IndexOffset + 13 - 1);
    return iVal.intValue();
  }

  public void setPaddingTop(int iVal) {
    if (iVal < 0)
      iVal = 0;
    m_PaddingTop = Integer.valueOf(iVal);
  }

  public void setPaddingTop(Integer iVal) {
    if (iVal != null && iVal < 0)
      iVal = 0;
    m_PaddingTop = iVal;
  }

  public int getPaddingBottom() {
    Integer iVal = m_PaddingBottom;
    if (iVal == null)
      iVal = (Integer) getDefaultPropertyValue(m_IndexOffset + 14 - 1);
    return iVal.intValue();
  }

  public void setPaddingBottom(int iVal) {
    if (iVal < 0)
      iVal = 0;
    m_PaddingBottom = Integer.valueOf(iVal);
  }

  public void setPaddingBottom(Integer iVal) {
    if (iVal != null && iVal < 0)
      iVal = 0;
    m_PaddingBottom = iVal;
  }

  public String getBorderStyle() {
    if (m_BorderStyle != null)
      return m_BorderStyle;
    return (String) getDefaultPropertyValue(m_IndexOffset + 15 - 1);
  }

  public void setBorderStyle(String text) {
    m_BorderStyle = text;
  }

  public int getBorderWidth() {
    Integer iVal = m_BorderWidth;
    if (iVal == null)
      iVal = (Integer) getDefaultPropertyValue(m_IndexOffset + 16 - 1);
    return iVal.intValue();
  }

  public void setBorderWidth(int iVal) {
    if (iVal < 0)
      iVal = 0;
    m_BorderWidth = Integer.valueOf(iVal);
  }

  public void setBorderWidth(Integer iVal) {
    if (iVal != null && iVal < 0)
      iVal = 0;
    m_BorderWidth = iVal;
  }

  public String getBorderColor() {
    if (m_BorderColor != null)
      return m_BorderColor;
    return (String) getDefaultPropertyValue(m_IndexOffset + 17 - 1);
  }

  public void setBorderColor(String text) {
    m_BorderColor = text;
  }

  public boolean isBorderLeft() {
    Boolean flag = m_BorderLeft;
    if (flag == null)
      flag = (Boolean) getDefaultPropertyValue(m_IndexOffset + 18 - 1);
    return flag.booleanValue();
  }

  public void setBorderLeft(boolean flag) {
    m_BorderLeft = Boolean.valueOf(flag);
  }

  public void setBorderLeft(Boolean flag) {
    m_BorderLeft = flag;
  }

  public boolean isBorderRight() {
    Boolean flag = m_BorderRight;
    if (flag == null)
      flag = (Boolean) getDefaultPropertyValue(m_IndexOffset + 19 - 1);
    return flag.booleanValue();
  }

  public void setBorderRight(boolean flag) {
    m_BorderRight = Boolean.valueOf(flag);
  }

  public void setBorderRight(Boolean flag) {
    m_BorderRight = flag;
  }

  public boolean isBorderTop() {
    Boolean flag = m_BorderTop;
    if (flag == null)
      flag = (Boolean) getDefaultPropertyValue(m_IndexOffset + 20 - 1);
    return flag.booleanValue();
  }

  public void setBorderTop(boolean flag) {
    m_BorderTop = Boolean.valueOf(flag);
  }

  public void setBorderTop(Boolean flag) {
    m_BorderTop = flag;
  }

  public boolean isBorderBottom() {
    Boolean flag = m_BorderBottom;
    if (flag == null)
      flag = (Boolean) getDefaultPropertyValue(m_IndexOffset + 21 - 1);
    return flag.booleanValue();
  }

  public void setBorderBottom(boolean flag) {
    m_BorderBottom = Boolean.valueOf(flag);
  }

  public void setBorderBottom(Boolean flag) {
    m_BorderBottom = flag;
  }

  public String getTitle() {
    if (m_Title != null)
      return m_Title;
    return (String) getDefaultPropertyValue(m_IndexOffset + 22 - 1);
  }

  public void setTitle(String text) {
    m_Title = text;
  }

  /**
   * Adds the names of all properties defined in this object to the supplied
   * set.
   */
  public void getPropertyNames(Set<Name> ns) {
    // Local names go in first, then the superclass's; the hidden RawModelElement names are removed
    // last, so they are dropped even when the superclass call adds them.
    ns.addAll(Arrays.asList(m_PropertyNames));
    super.getPropertyNames(ns);

    ns.remove( Name.apply( "RawModelElement.RenderIf", ""));
    ns.remove( Name.apply( "RawModelElement.OnRenderBegin", ""));
    ns.remove( Name.apply( "RawModelElement.OnRenderEnd", ""));
    ns.remove( Name.apply( "RawModelElement.LockHandles", ""));
  }

  /**
   * Returns the number of properties this object contains.
   */
  public int getPropertyCount() {
    // The 22 local properties follow the inherited ones, so valid indexes run from 0 to this count
    // minus 1.
    return m_IndexOffset + m_PropertyNameStrings.length;
  }

  /**
   * Returns the number of properties this object subclass contains.
   */
  public static int getStaticPropertyCount() {
    // Gives the same count as getPropertyCount without needing an instance.
    return m_IndexOffset + m_PropertyNameStrings.length;
  }

  /**
   * Returns the index of the property defined by the supplied name.
   */
  public int getPropertyIndex(String propertyName) {
    // Local names are searched first, so a local name wins over a superclass property of the same
    // name; a local match at position 2 yields m_IndexOffset + 2.
    int iOff = BeanUtil.indexOf(propertyName,m_PropertyNameStrings);
    if (iOff < 0)
      return super.getPropertyIndex(propertyName);
    else
      return iOff + m_IndexOffset;
  }

  /**
   * Returns the property specified by the supplied name, if it exists on this
   * element, otherwise delegates to the superclass.
   */
  public Property getProperty(Name lpName) {
    // Only the name part of lpName is compared with the local strings; each call builds a new
    // Property bound to this element and the absolute index.
    int iOff = BeanUtil.indexOf(lpName.getName(),m_PropertyNameStrings);
    if (iOff < 0)
      return super.getProperty(lpName);
    else {
      int iProp = iOff + m_IndexOffset;
      return new Property(this,iProp);
    }
  }

  /**
   * Returns the name of the property with the supplied index.
   */
  public Name getPropertyName(int iProp) {
    // Indexes below m_IndexOffset belong to the superclass; an index at or past getPropertyCount()
    // runs off the array and throws ArrayIndexOutOfBoundsException.
    if (iProp < m_IndexOffset)
      return super.getPropertyName(iProp);
    return m_PropertyNames[iProp - m_IndexOffset];
  }

  /**
   * Returns the type of the property with the supplied index.
   */
  public PropertyType getPropertyType(int iProp) {
    // Same index split as getPropertyName, over the parallel type array.
    if (iProp < m_IndexOffset)
      return super.getPropertyType(iProp);
    return m_PropertyTypes[iProp - m_IndexOffset];
  }

  /**
   * Sets the property with the supplied index to the contained value.
   */
  public void setPropertyValue(int iProp, Object value) {
    if (iProp < m_IndexOffset)
      super.setPropertyValue(iProp,value);
    else {
      try {
        // Converts the index to a 0-based local slot; the cases follow the order of
        // m_PropertyNameStrings.
        iProp -= m_IndexOffset;
        switch (iProp) {
          case 0:
            m_TextAlign = (String) value;
            break;
          case 1:
            m_FontName = (String) value;
            break;
          case 2:
            // Integer properties go through the boxed setters, so negatives clamp to 0 and null
            // clears; the other cases assign the cast value directly, so null unsets them too.
            setFontSize((Integer) value);
            break;
          case 3:
            m_FontBold = (Boolean) value;
            break;
          case 4:
            m_FontItalic = (Boolean) value;
            break;
          case 5:
            m_FontColor = (String) value;
            break;
          case 6:
            m_FontUnderline = (Boolean) value;
            break;
          case 7:
            m_FontStrikethrough = (Boolean) value;
            break;
          case 8:
            m_BackgroundTopLeft = (String) value;
            break;
          case 9:
            m_BackgroundBottomRight = (String) value;
            break;
          case 10:
            setPaddingLeft((Integer) value);
            break;
          case 11:
            setPaddingRight((Integer) value);
            break;
          case 12:
            setPaddingTop((Integer) value);
            break;
          case 13:
            setPaddingBottom((Integer) value);
            break;
          case 14:
            m_BorderStyle = (String) value;
            break;
          case 15:
            setBorderWidth((Integer) value);
            break;
          case 16:
            m_BorderColor = (String) value;
            break;
          case 17:
            m_BorderLeft = (Boolean) value;
            break;
          case 18:
            m_BorderRight = (Boolean) value;
            break;
          case 19:
            m_BorderTop = (Boolean) value;
            break;
          case 20:
            m_BorderBottom = (Boolean) value;
            break;
          case 21:
            m_Title = (String) value;
            break;
          default:
            // This exception is caught by the handler below and wrapped again, so callers see the
            // second message.
            throw new IllegalArgumentException("No such property index: " + iProp + " in " + getClass());
        }
      }
      catch (Exception ex) {
        // A wrong value type, such as a String for a Boolean slot, fails its cast with
        // ClassCastException and lands here; iProp in the message is the local slot, because the
        // offset was already subtracted.
        throw new IllegalArgumentException("Error setting " + iProp + " with " + value + "(" + (value == null ? null : value.getClass()) + ") : " + ex);
      }
    }
  }

  /**
   * Returns the value of the property with the supplied name.
   */
  public Object getPropertyValue(Name lpPropertyName) {
    // Known local names go to the index-based getPropertyValue with the absolute index; unknown
    // names go to the superclass.
    int iOff = BeanUtil.indexOf(lpPropertyName.getName(),m_PropertyNameStrings);
    if (iOff < 0)
      return super.getPropertyValue(lpPropertyName);
    else
      return getPropertyValue(m_IndexOffset + iOff);
  }

  /**
   * Identifies property values that are set locally.
   */
  public boolean isLocalPropertyValue(int iProp) {
    // A property counts as local only when its field is non-null, so one set to null reads as not
    // local.
    return getLocalPropertyValue(iProp) != null;
  }

  /**
   * Returns the local property value at this index, or null.
   */
  protected Object getLocalPropertyValue(int iProp) {
    if (iProp < m_IndexOffset)
      return super.getLocalPropertyValue(iProp);
    // The cases must mirror setPropertyValue and m_PropertyNameStrings slot for slot, or
    // cacheProperties and isLocalPropertyValue read the wrong field.
    switch (iProp - m_IndexOffset) {
      case 0:
        return m_TextAlign;
      case 1:
        return m_FontName;
      case 2:
        return m_FontSize;
      case 3:
        return m_FontBold;
      case 4:
        return m_FontItalic;
      case 5:
        return m_FontColor;
      case 6:
        return m_FontUnderline;
      case 7:
        return m_FontStrikethrough;
      case 8:
        return m_BackgroundTopLeft;
      case 9:
        return m_BackgroundBottomRight;
      case 10:
        return m_PaddingLeft;
      case 11:
        return m_PaddingRight;
      case 12:
        return m_PaddingTop;
      case 13:
        return m_PaddingBottom;
      case 14:
        return m_BorderStyle;
      case 15:
        return m_BorderWidth;
      case 16:
        return m_BorderColor;
      case 17:
        return m_BorderLeft;
      case 18:
        return m_BorderRight;
      case 19:
        return m_BorderTop;
      case 20:
        return m_BorderBottom;
      case 21:
        return m_Title;
      default:
        throw new IllegalArgumentException("No such property index " + iProp + " in " + getClass());
    }
  }

  /**
   * Returns the default value of the nth and greater property.
   */
  protected Object getDefaultPropertyValue(int iProp) {
    if (iProp < m_IndexOffset)
      return super.getDefaultPropertyValue(iProp);
    Object o = null;
    // The lookup walks from the most specific source to the most general and stops at the first
    // non-null value.
    Name lpPropertyName = m_PropertyNames[iProp - m_IndexOffset];
    // The element's own style is tried first when one is present.
    if (m_Style != null)
      o = m_Style.getValue(lpPropertyName);
    // Only properties that StyleManager marks as inherited consult the parent styled element;
    // others go straight to the named default style.
    if (o == null && StyleManager.isInherited(lpPropertyName)) {
      IStyledElement el = getParentStyledElement();
      if (el != null)
        o = el.getPropertyValue(lpPropertyName);
    }
    if (o == null) {
      // Next comes the resource provider's style named by getDefaultStyle(); a missing provider or
      // style falls through to the last step.
      IResourceProvider rp = getResourceProvider();
      if (rp != null) {
        IStyle style = rp.getStyle(getDefaultStyle());
        if (style != null)
          o = style.getValue(lpPropertyName);
      }
    }
    if (o == null)
      o = DefaultStyle.current().getValue(lpPropertyName);
    return o;
  }

  /**
   * Slot order here fixes each property's local index; the getters, both switches and
   * m_PropertyTypeStrings depend on it.
   */
  private static String m_PropertyNameStrings[] = {"TextElement.TextAlign".intern(), "TextElement.FontName".intern(), "TextElement.FontSize".intern(), "TextElement.FontBold".intern(), "TextElement.FontItalic".intern(), "TextElement.FontColor".intern(), "TextElement.FontUnderline".intern(), "TextElement.FontStrikethrough".intern(), "CubeHeader.BackgroundTopLeft".intern(), "CubeHeader.BackgroundBottomRight".intern(), "RawElement.PaddingLeft".intern(), "RawElement.PaddingRight".intern(), "RawElement.PaddingTop".intern(), "RawElement.PaddingBottom".intern(), "RawElement.BorderStyle".intern(), "RawElement.BorderWidth".intern(), "RawElement.BorderColor".intern(), "Rectangle.BorderLeft".intern(), "Rectangle.BorderRight".intern(), "Rectangle.BorderTop".intern(), "Rectangle.BorderBottom".intern(), "CubeHeader.Title".intern()};
  /**
   * Parallel to the names: entry i is the type name for name i, so both arrays must keep the same
   * length.
   */
  private static String m_PropertyTypeStrings[] = {"Choice.TextAlignment", "String", "Point", "Boolean", "Boolean", "Colour", "Boolean", "Boolean", "Colour", "Colour", "Twip", "Twip", "Twip", "Twip", "Choice.BorderStyle", "Twip", "Colour", "Boolean", "Boolean", "Boolean", "Boolean", "String"};
  private static int m_IndexOffset;
  private static Name m_PropertyNames[];
  private static PropertyType m_PropertyTypes[];
  static {
    try {
      // Local indexes begin right after RawModelElement's property count, which must already be
      // set when this class initializes.
      m_IndexOffset = RawModelElement.getStaticPropertyCount();
      int propertyCount = m_PropertyNameStrings.length;
      m_PropertyNames = new Name[propertyCount];
      m_PropertyTypes = new PropertyType[propertyCount];
      for (int i = 0; i < propertyCount; ++i) {
        m_PropertyNames[i] = BeanUtil.getName(m_PropertyNameStrings[i]);
        m_PropertyTypes[i] = BeanUtil.getType(m_PropertyTypeStrings[i]);
      }
    }
    catch (Throwable t) {
      // Any failure is logged and swallowed, so the class still loads with whatever arrays were
      // built, possibly none.
      logError("Error in property initialization", t);
    }
  }

  /**
  * Returns the property offset in this class.
  * @return  the offset.
  */
  public static int getIndexOffset() {
    // Exposes the first local slot, the same base that the getters and the switches use.
    return m_IndexOffset;
  }

  /**
   * Creates a (deep) copy of this child element.
   */
  public abstract CubeHeader deepCopy();

  protected void copyInto(CubeHeader relement) {
    // Superclass state is copied first; the local fields are then copied as references, nulls
    // included, so the target keeps the same split between local and default values.
    super.copyInto(relement);
    relement.m_TextAlign = m_TextAlign;
    relement.m_FontName = m_FontName;
    relement.m_FontSize = m_FontSize;
    relement.m_FontBold = m_FontBold;
    relement.m_FontItalic = m_FontItalic;
    relement.m_FontColor = m_FontColor;
    relement.m_FontUnderline = m_FontUnderline;
    relement.m_FontStrikethrough = m_FontStrikethrough;
    relement.m_BackgroundTopLeft = m_BackgroundTopLeft;
    relement.m_BackgroundBottomRight = m_BackgroundBottomRight;
    relement.m_PaddingLeft = m_PaddingLeft;
    relement.m_PaddingRight = m_PaddingRight;
    relement.m_PaddingTop = m_PaddingTop;
    relement.m_PaddingBottom = m_PaddingBottom;
    relement.m_BorderStyle = m_BorderStyle;
    relement.m_BorderWidth = m_BorderWidth;
    relement.m_BorderColor = m_BorderColor;
    relement.m_BorderLeft = m_BorderLeft;
    relement.m_BorderRight = m_BorderRight;
    relement.m_BorderTop = m_BorderTop;
    relement.m_BorderBottom = m_BorderBottom;
    relement.m_Title = m_Title;
    // A fresh list replaces the target's levels, so the copy never shares this element's list or
    // its existing children.
    relement.m_Item = new ArrayList<CubeLevel>();
    for (CubeLevel level: m_Item) {
      // Each level is deep-copied in order, so changes to the copy's levels never reach this
      // element's.
      relement.addItem( level.deepCopy());
    }
  }

}
