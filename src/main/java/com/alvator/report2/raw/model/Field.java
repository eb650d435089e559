/*
 * Models a report field that adds seven properties (locale, hide-duplicates, auto-wrap,
 * orientation, line height, format and control source) to those it inherits from TextElement. All
 * properties share one flat index space: indexes below m_IndexOffset belong to the superclass, and
 * higher indexes map to local slots 0 to 6 in the order of m_PropertyNameStrings. Each getter
 * returns the local value when one is set. Otherwise getDefaultPropertyValue resolves it through
 * the element's own style, then the parent for inherited names, then the resource provider's style
 * named by getDefaultStyle, and finally DefaultStyle.current(). copyAttrs writes only local values
 * to XML, deepCopy clones them, and cacheProperties copies the resolved defaults into the local
 * slots.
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
import com.alvator.report2.raw.property.LineHeight;
import com.alvator.sax.BeanUtil;
import com.alvator.sax.IBean;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

public class Field extends TextElement
    implements IBean, PropertyImplementor, IControlSourceHolder, IFormatHolder
{
  protected Format        m_Format;
  protected ControlSource m_ControlSource;

  protected Locale        m_Locale;
  protected Boolean       m_HideDuplicates;

  /**
   * Starts as true, so auto-wrap is local from construction. Its default chain is used only after
   * it is set back to null, and copyAttrs writes auto-wrap="Yes" unless it is changed.
   */
  protected Boolean       m_AutoWrap = true;
  protected Integer       m_Orientation;
  protected String        m_LineHeight;
  /**
   * Parsed form of the line-height string, built lazily by getLineHeightValue. Both write paths
   * for m_LineHeight reset it to null.
   */
  private LineHeight      m_LineHeightValue;

  //------- Bean methods

  public static boolean isHidden( String methodName ) {
    return false;
  }

  public String getTagName() {
    return "field";
  }

  /**
   * Runs the superclass step first, then passes the notification on to the format and control
   * source this element holds locally.
   */
  public void loaded() {
    super.loaded();
    if( m_Format != null ) {
      m_Format.loaded();
    }
    if( m_ControlSource != null ) {
      m_ControlSource.loaded();
    }
  }

  //------- IBean methods

  public void dispose() {
    if( m_Format != null ) {
      if( m_Format != null ) {
        m_Format.dispose();
      }
      m_Format = null;
    }
    if( m_ControlSource != null ) {
      if( m_ControlSource != null ) {
        m_ControlSource.dispose();
      }
      m_ControlSource = null;
    }
  }

  /**
   * Only non-null local values are written, so resolved defaults are never serialized. Booleans
   * become "Yes" or "No", and the locale uses Locale.toString, for example "en_US". The field's
   * own attributes are set before the superclass adds its attributes.
   */
  public void copyAttrs( Element elem ) {
    if( m_Locale != null ) {
      elem.setAttribute( "locale", m_Locale.toString() );
    }
    if( m_HideDuplicates != null ) {
      elem.setAttribute( "hide-duplicates", ( m_HideDuplicates.booleanValue() ? "Yes" : "No" ) );
    }
    if( m_AutoWrap != null ) {
      elem.setAttribute( "auto-wrap", m_AutoWrap.booleanValue() ? "Yes" : "No" );
    }
    if( m_Orientation != null ) {
      elem.setAttribute( "orientation", m_Orientation.toString() );
    }
    if( m_LineHeight != null ) {
      elem.setAttribute( "line-height", m_LineHeight );
    }
    super.copyAttrs( elem );
  }

  public Object shallowCopy()
      throws InstantiationException, IllegalAccessException {
    return super.shallowCopy();
  }

  // ------- Field property access methods

  public String getText() {
    // Reads from the effective control source: the local one if set, otherwise the one resolved
    // from the default chain.
    return getControlSource().getText();
  }

  public String getType() {
    return getControlSource().getType();
  }

  /**
   * Replaces m_ControlSource with the shallowCopy of the effective source before setting the text,
   * so afterwards the element holds its own local control source. Exceptions are logged and not
   * rethrown.
   */
  public void setText( String text ) {
    try {
      m_ControlSource = (ControlSource)getControlSource().shallowCopy();
      m_ControlSource.setText( text );
    }
    catch( Exception ee ) {
      logError( "setText error: " + ee );
    }
  }

  public void setType( String type ) {
    try {
      m_ControlSource = (ControlSource)getControlSource().shallowCopy();
      m_ControlSource.setType( type );
    }
    catch( Exception ee ) {
      logError( "setType error: " + ee );
    }
  }

  /**
   * Picks the style name used in the resource-provider step of getDefaultPropertyValue. Only a
   * local control source whose type is "Literal" yields "field.literal". A null local source, or
   * any other type, falls back to the superclass name.
   */
  protected String getDefaultStyle() {
    if( m_ControlSource != null && "Literal".equals( m_ControlSource.getType() ) ) {
      return "field.literal";
    }
    else {
      return super.getDefaultStyle();
    }
  }

  /**
   * Walks every index, the superclass ones included, and stores the resolved default into each
   * slot that has no local value, so later reads skip the style chain. A slot whose default also
   * resolves to null stays null.
   */
  public void cacheProperties() {
    for( int ii = 0, cc = getPropertyCount(); ii < cc; ++ii ) {
      if( getLocalPropertyValue( ii ) == null ) {
        setPropertyValue( ii, getDefaultPropertyValue( ii ) );
      }
    }
  }

  /**
  <p>Get the Format property.</p>

   @return the format property
   */
  public Format getFormat() {
    // Getters turn a one-based position into a local slot; format is position 6, so it reads slot
    // m_IndexOffset + 5.
    return m_Format != null ? m_Format
        : (Format)getDefaultPropertyValue( m_IndexOffset + 6 - 1 );
  }

  /**
  <p>Set the Format property.</p>

   @param m_Format the default format
   */
  public void setFormat( Format m_Format ) {
    this.m_Format = m_Format;
  }

  /**
  <p>Get the ControlSource property.</p>

   @return the controlSource property
   */
  public ControlSource getControlSource() {
    return m_ControlSource != null ? m_ControlSource
        : (ControlSource)getDefaultPropertyValue( m_IndexOffset + 7 - 1 );
  }

  /**
  <p>Set the ControlSource property.</p>

   @param m_ControlSource the default controlSource
   */
  public void setControlSource( ControlSource m_ControlSource ) {
    this.m_ControlSource = m_ControlSource;
  }

  /**
  <p>Get the Locale property.</p>

   @return the locale property
   */
  public Locale getLocale() {
    return m_Locale != null ? m_Locale
        : (Locale)getDefaultPropertyValue( m_IndexOffset + 1 - 1 );
  }

  /**
  <p>Set the Locale property.</p>

   @param m_Locale the default locale
   */
  public void setLocale( Locale m_Locale ) {
    this.m_Locale = m_Locale;
  }

  /**
  <p>Get the HideDuplicates property.</p>

   @return the hideDuplicates property
   */
  public boolean isHideDuplicates() {
    // Expects the default chain to yield a Boolean when no local value is set, because the result
    // is unboxed.
    Boolean hideDuplicates = m_HideDuplicates;
    if( hideDuplicates == null ) {
      hideDuplicates = (Boolean)getDefaultPropertyValue( m_IndexOffset + 2 - 1 );
    }
    return hideDuplicates.booleanValue();
  }

  /**
  <p>Set the HideDuplicates property.</p>

   @param hideDuplicates the default hideDuplicates
   */
  public void setHideDuplicates( boolean hideDuplicates ) {
    // Storing a Boolean makes the value local, so it overrides any style or parent value.
    m_HideDuplicates = hideDuplicates ? Boolean.TRUE : Boolean.FALSE;
  }

  /**
  <p>Set the HideDuplicates property.</p>

   @param m_HideDuplicates the default hideDuplicates
   */
  public void setHideDuplicates( Boolean m_HideDuplicates ) {
    // Passing null clears the local value and returns the property to its default chain.
    this.m_HideDuplicates = m_HideDuplicates;
  }

  /**
  <p>Get the AutoWrap property.</p>

   @return the autoWrap property
   */
  public boolean isAutoWrap() {
    Boolean autoWrap = m_AutoWrap;
    if( autoWrap == null ) {
      autoWrap = (Boolean)getDefaultPropertyValue( m_IndexOffset + 3 - 1 );
    }
    return autoWrap.booleanValue();
  }

  /**
  <p>Set the AutoWrap property.</p>

   @param autoWrap the default autoWrap
   */
  public void setAutoWrap( boolean autoWrap ) {
    m_AutoWrap = autoWrap ? Boolean.TRUE : Boolean.FALSE;
  }

  /**
  <p>Set the AutoWrap property.</p>

   @param m_AutoWrap the default autoWrap
   */
  public void setAutoWrap( Boolean m_AutoWrap ) {
    // Passing null is the only way to let auto-wrap follow styles, since the field starts as true.
    this.m_AutoWrap = m_AutoWrap;
  }

  /**
  <p>Get the Orientation property.</p>

   @return the orientation property
   */
  public int getOrientation() {
    Integer orientation = m_Orientation;
    if( orientation == null ) {
      orientation = (Integer)getDefaultPropertyValue( m_IndexOffset + 4 - 1 );
    }
    return orientation.intValue();
  }

  /**
  <p>Set the Orientation property.</p>

   @param orientation the default orientation
   */
  public void setOrientation( int orientation ) {
    m_Orientation = Integer.valueOf( orientation );
  }

  /**
  <p>Set the Orientation property.</p>

   @param m_Orientation the default orientation
   */
  public void setOrientation( Integer m_Orientation ) {
    this.m_Orientation = m_Orientation;
  }

  /**
  <p>Get the LineHeight property.</p>

   @return the lineHeight property
   */
  public String getLineHeight() {
    return m_LineHeight != null ? m_LineHeight
        : (String)getDefaultPropertyValue( m_IndexOffset + 5 - 1 );
  }

  /**
  <p>Set the LineHeight property.</p>

   @param m_LineHeight the default lineHeight
   */
  public void setLineHeight( String m_LineHeight ) {
    // Clearing the cache makes the next getLineHeightValue call parse the new string.
    this.m_LineHeight = m_LineHeight;
    m_LineHeightValue = null;
  }

  /**
  <p>Get the LineHeightValue property.</p>

   @return the lineHeightValue property
   */
  public LineHeight getLineHeightValue() {
    // Parses the effective line height once and keeps the result. A later change in a style or
    // parent is not picked up until the line height is written again.
    if( m_LineHeightValue == null ) {
      m_LineHeightValue = LineHeight.getInstance( getLineHeight() );
    }
    return m_LineHeightValue;
  }

  //------- PropertyImplementor methods

  public void getPropertyNames( Set<Name> names ) {
    // Adds the local names, then the superclass names; the set removes duplicates.
    names.addAll( Arrays.asList( m_PropertyNames ) );
    super.getPropertyNames( names );
  }

  public int getPropertyCount() {
    // Superclass count plus seven. For example, if TextElement reported 20, Field would have 27
    // properties, and indexes 20 to 26 would be local.
    return m_IndexOffset + m_PropertyNameStrings.length;
  }

  public static int getStaticPropertyCount() {
    return m_IndexOffset + m_PropertyNameStrings.length;
  }

  public int getPropertyIndex( String name ) {
    // A name not in the local list is passed to the superclass; a local hit is shifted by the
    // offset into the flat index space.
    final int index = BeanUtil.indexOf( name, m_PropertyNameStrings );
    if( index < 0 ) {
      return super.getPropertyIndex( name );
    }
    else {
      return index + m_IndexOffset;
    }
  }

  public Property getProperty( Name name ) {
    final int index = BeanUtil.indexOf( name.getName(), m_PropertyNameStrings );
    if( index < 0 ) {
      return super.getProperty( name );
    }
    else {
      return new Property( this, index + m_IndexOffset );
    }
  }

  public Name getPropertyName( int index ) {
    // Indexes at or past getPropertyCount fall outside m_PropertyNames and throw
    // ArrayIndexOutOfBoundsException.
    if( index < m_IndexOffset ) {
      return super.getPropertyName( index );
    }
    else {
      return m_PropertyNames[index - m_IndexOffset];
    }
  }

  public PropertyType getPropertyType( int index ) {
    if( index < m_IndexOffset ) {
      return super.getPropertyType( index );
    }
    else {
      return m_PropertyTypes[index - m_IndexOffset];
    }
  }

  /**
   * A local index runs from 0 to 6 in the order of m_PropertyNameStrings. Any cast or index error
   * is rethrown as IllegalArgumentException.
   */
  public void setPropertyValue( int index, Object value ) {
    if( index < m_IndexOffset ) {
      super.setPropertyValue( index, value );
    }
    else {
      try {
        // From here on index is local, so error messages report the local slot rather than the
        // absolute index.
        index -= m_IndexOffset;
        switch( index ) {
          case 0 : {
            m_Locale = (Locale)value;
            break;
          }
          case 1 : {
            m_HideDuplicates = (Boolean)value;
            break;
          }
          case 2 : {
            m_AutoWrap = (Boolean)value;
            break;
          }
          case 3 : {
            m_Orientation = (Integer)value;
            break;
          }
          case 4 : {
            m_LineHeight = (String)value;
            // Resets the parsed cache, as setLineHeight does.
            m_LineHeightValue = null;
            break;
          }
          case 5 : {
            m_Format = (Format)value;
            break;
          }
          case 6 : {
            m_ControlSource = (ControlSource)value;
            break;
          }
          // This exception is caught just below and wrapped again, so callers see the "Error
          // setting" message.
          default: {
            throw new IllegalArgumentException( "No such property index: "
                + index + " in " + getClass() );

          }
        }
      }
      catch( Exception ee ) {
        throw new IllegalArgumentException( "Error setting " + index + " with " + value
            + "(" + (value == null ? null : value.getClass()) + ") : " + ee );
      }
    }
  }

  public Object getPropertyValue( Name name ) {
    final int index = BeanUtil.indexOf( name.getName(), m_PropertyNameStrings );
    if( index < 0 ) {
      return super.getPropertyValue( name );
    }
    else {
      return getPropertyValue(index + m_IndexOffset );
    }
  }

  /**
   * A property counts as local only when its stored value is non-null; setting it to null makes it
   * non-local.
   */
  public boolean isLocalPropertyValue( int index ) {
    return getLocalPropertyValue( index ) != null;
  }

  protected Object getLocalPropertyValue( int index ) {
    if( index < m_IndexOffset ) {
      return super.getLocalPropertyValue( index );
    }
    else {
      switch( index - m_IndexOffset ) {
        case 0 : {
          return m_Locale;
        }
        case 1 : {
          return m_HideDuplicates;
        }
        case 2 : {
          return m_AutoWrap;
        }
        case 3 : {
          return m_Orientation;
        }
        case 4 : {
          return m_LineHeight;
        }
        case 5 : {
          return m_Format;
        }
        case 6 : {
          return m_ControlSource;
        }
        default: {
          throw new IllegalArgumentException( "No such property index "
              + index + " in " + getClass() );

        }
      }
    }
  }

  /**
   * Resolution order for a local index: own style, then the parent's value when StyleManager marks
   * the name as inherited, then the resource provider's style, then the global default. For
   * example, a literal field with no own locale and no inheriting parent reads the locale from the
   * "field.literal" style.
   */
  protected Object getDefaultPropertyValue( int index ) {
    if( index < m_IndexOffset ) {
      return super.getDefaultPropertyValue( index );
    }
    else {
      Object result = null;
      final Name name = m_PropertyNames[index - m_IndexOffset];
      if( m_Style != null ) {
        result = m_Style.getValue( name );
      }
      if( result == null && StyleManager.isInherited( name ) ) {
        final IStyledElement parent = getParentStyledElement();
        if( parent != null ) {
          result = parent.getPropertyValue( name );
        }
      }
      if( result == null ) {
        final IResourceProvider resourceProvider = getResourceProvider();
        if( resourceProvider != null ) {
          final IStyle style = resourceProvider.getStyle( getDefaultStyle() );
          if( style != null ) {
            result = style.getValue( name );
          }
        }
      }
      if( result == null ) {
        result = DefaultStyle.current().getValue( name );
      }
      return result;
    }
  }

//--------- End of property access methods

  private static String[]         m_PropertyNameStrings = new String[] {
          "Common.Locale".intern(), "Field.HideDuplicates".intern(), "Field.AutoWrap".intern(),
          "Field.Orientation".intern(), "Field.LineHeight".intern(),
          "Field.Format".intern(), "Field.ControlSource".intern(),
      };
  /**
   * Parallel to m_PropertyNameStrings: entry i gives the type of property i. The order fixes the
   * local slots used by the getters and by both switches, so all of them must change together.
   */
  private static String[]         m_PropertyTypeStrings = new String[] {
          "Locale", "Boolean", "Boolean",
          "Integer", "String", "Format",
          "ControlSource",
      };

  private static int              m_IndexOffset;
  private static Name[]           m_PropertyNames;
  private static PropertyType[]   m_PropertyTypes;

  static {
    try {
      // Taken from TextElement when the class is initialized, so the local indexes start right
      // after the superclass ones.
      m_IndexOffset = TextElement.getStaticPropertyCount();

      final int cc = m_PropertyNameStrings.length;
      m_PropertyNames = new Name[cc];
      m_PropertyTypes = new PropertyType[cc];
      for( int ii = 0; ii < cc; ++ii ) {
        m_PropertyNames[ii] = BeanUtil.getName( m_PropertyNameStrings[ii] );
        m_PropertyTypes[ii] = BeanUtil.getType( m_PropertyTypeStrings[ii] );
      }
    }
    catch( Throwable e ) {
      // A failure here is only logged, which can leave the name and type arrays null for every
      // later lookup.
      logError( "Error in property initialization", e );
    }
  }

  public static int getIndexOffset() {
    return m_IndexOffset;
  }

  //------- Copy methods

  public Field deepCopy() {
    final Field result = new Field();
    copyInto(result);
    return result;
  }

  /**
   * Locale, Boolean, Integer and String values are immutable and are shared with the copy. The
   * format and control source are deep copied, and m_LineHeightValue is left for the copy to
   * rebuild lazily.
   */
  protected void copyInto( Field elem ) {
    super.copyInto( elem );

    elem.m_Locale = m_Locale;
    elem.m_HideDuplicates = m_HideDuplicates;
    elem.m_AutoWrap = m_AutoWrap;
    elem.m_Orientation = m_Orientation;
    elem.m_LineHeight = m_LineHeight;

    if( m_Format != null ) {
      elem.m_Format = m_Format.deepCopy();
    }
    if( m_ControlSource != null ) {
      elem.m_ControlSource = m_ControlSource.deepCopy();
    }
  }
}
