/*
 * Models a report graph element that adds six properties to those of RawElement: control source,
 * graph layout, size mode, URL, URL description and URL target. They use the same offset scheme as
 * Field, where indexes below m_IndexOffset go to RawElement and local slots 0 to 5 follow
 * m_PropertyNameStrings. The inherited Growable and Shrinkable properties are hidden, both from
 * bean method matching in isHidden and from the name set built by getPropertyNames. Unset values
 * resolve through the own style, the parent for inherited names, the resource provider style and
 * DefaultStyle.current(). Every write path trims URL values.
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

public class Graph extends RawElement implements IBean, PropertyImplementor
{
  protected ControlSource m_ControlSource;
  protected String        m_GraphLayout;
  protected String        m_SizeMode;
  protected String        m_URL;
  protected String        m_URLDescription;
  protected String        m_URLTarget;

  //------- Bean methods

  public static boolean isHidden( String methodName ) {
    // Methods matching the RawElement Growable and Shrinkable properties are reported as hidden;
    // getPropertyNames removes the same two names.
    if( BeanUtil.methodMatches( methodName, "RawElement.Growable" ) ) return true;
    if( BeanUtil.methodMatches( methodName, "RawElement.Shrinkable" ) ) return true;
    return false;
  }

  public String getTagName() {
    return "graph";
  }

  /**
   * Calls the superclass step first, then notifies the local control source.
   */
  public void loaded() {
    super.loaded();
    if( m_ControlSource != null ) {
      m_ControlSource.loaded();
    }
  }

  //------- IBean methods

  public void dispose() {
    if( m_ControlSource != null ) {
      if( m_ControlSource != null ) {
        m_ControlSource.dispose();
      }
      m_ControlSource = null;
    }
  }

  /**
   * Writes only non-null local values; the layout attribute is named "graph_layout" with an
   * underscore, while the rest use hyphens. The control source is not written as an attribute
   * here.
   */
  public void copyAttrs( Element elem ) {
    if( m_GraphLayout != null ) {
      elem.setAttribute( "graph_layout", m_GraphLayout );
    }
    if( m_SizeMode != null ) {
      elem.setAttribute( "size-mode", m_SizeMode );
    }

    if( m_URL != null ) {
      elem.setAttribute( "url", m_URL );
    }
    if( m_URLDescription != null ) {
      elem.setAttribute( "url-description", m_URLDescription );
    }
    if( m_URLTarget != null ) {
      elem.setAttribute( "url-target", m_URLTarget );
    }
    super.copyAttrs( elem );
  }

  public Object shallowCopy()
      throws InstantiationException, IllegalAccessException {
    return super.shallowCopy();
  }

  /**
   * Stores the resolved default into every index whose local value is null, the RawElement indexes
   * included. Values that also resolve to null stay null.
   */
  public void cacheProperties() {
    for( int ii = 0, cc = getPropertyCount(); ii < cc; ++ii ) {
      if( getLocalPropertyValue( ii ) == null ) {
        setPropertyValue( ii, getDefaultPropertyValue( ii ) );
      }
    }
  }

  /**
  <p>Get the ControlSource property.</p>

   @return the controlSource property
   */
  public ControlSource getControlSource() {
    // The control source is position 1, which means local slot 0.
    return m_ControlSource != null ? m_ControlSource
        : (ControlSource)getDefaultPropertyValue( m_IndexOffset + 1 - 1 );
  }

  /**
  <p>Set the ControlSource property.</p>

   @param m_ControlSource the default controlSource
   */
  public void setControlSource( ControlSource m_ControlSource ) {
    this.m_ControlSource = m_ControlSource;
  }

  /**
  <p>Get the GraphLayout property.</p>

   @return the graphLayout property
   */
  public String getGraphLayout() {
    return m_GraphLayout != null ? m_GraphLayout
        : (String)getDefaultPropertyValue( m_IndexOffset + 2 - 1 );
  }

  /**
  <p>Set the GraphLayout property.</p>

   @param m_GraphLayout the default graphLayout
   */
  public void setGraphLayout( String m_GraphLayout ) {
    this.m_GraphLayout = m_GraphLayout;
  }

  /**
  <p>Get the SizeMode property.</p>

   @return the sizeMode property
   */
  public String getSizeMode() {
    return m_SizeMode != null ? m_SizeMode
        : (String)getDefaultPropertyValue( m_IndexOffset + 3 - 1 );
  }

  /**
  <p>Set the SizeMode property.</p>

   @param m_SizeMode the default sizeMode
   */
  public void setSizeMode( String m_SizeMode ) {
    this.m_SizeMode = m_SizeMode;
  }

  /**
  <p>Get the URL property.</p>

   @return the uRL property
   */
  public String getURL() {
    return m_URL != null ? m_URL
        : (String)getDefaultPropertyValue( m_IndexOffset + 4 - 1 );
  }

  /**
  <p>Set the URL property.</p>

   @param m_URL the default uRL
   */
  public void setURL( String m_URL ) {
    // Surrounding whitespace is trimmed, so " report.html " is stored as "report.html"; null stays
    // null.
    this.m_URL = m_URL;
    if( this.m_URL != null ) {
      this.m_URL = this.m_URL.trim();
    }
  }

  /**
  <p>Get the URLDescription property.</p>

   @return the uRLDescription property
   */
  public String getURLDescription() {
    return m_URLDescription != null ? m_URLDescription
        : (String)getDefaultPropertyValue( m_IndexOffset + 5 - 1 );
  }

  /**
  <p>Set the URLDescription property.</p>

   @param m_URLDescription the default uRLDescription
   */
  public void setURLDescription( String m_URLDescription ) {
    this.m_URLDescription = m_URLDescription;
  }

  /**
  <p>Get the URLTarget property.</p>

   @return the uRLTarget property
   */
  public String getURLTarget() {
    return m_URLTarget != null ? m_URLTarget
        : (String)getDefaultPropertyValue( m_IndexOffset + 6 - 1 );
  }

  /**
  <p>Set the URLTarget property.</p>

   @param m_URLTarget the default uRLTarget
   */
  public void setURLTarget( String m_URLTarget ) {
    this.m_URLTarget = m_URLTarget;
  }

  //------- PropertyImplementor methods

  public void getPropertyNames( Set<Name> names ) {
    // The removals must come after the superclass call, which is what adds the Growable and
    // Shrinkable names.
    names.addAll( Arrays.asList( m_PropertyNames ) );
    super.getPropertyNames( names );
    names.remove( Name.apply( "RawElement.Growable", "" ) );
    names.remove( Name.apply( "RawElement.Shrinkable", "" ) );
  }

  public int getPropertyCount() {
    // RawElement's count plus six, so the local slots take the last six indexes.
    return m_IndexOffset + m_PropertyNameStrings.length;
  }

  public static int getStaticPropertyCount() {
    return m_IndexOffset + m_PropertyNameStrings.length;
  }

  public int getPropertyIndex( String name ) {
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
   * Local indexes 0 to 5 follow m_PropertyNameStrings. Wrong types or indexes become
   * IllegalArgumentException.
   */
  public void setPropertyValue( int index, Object value ) {
    // The index is made local before the switch, so error messages report slots 0 to 5.
    if( index < m_IndexOffset ) {
      super.setPropertyValue( index, value );
    }
    else {
      try {
        index -= m_IndexOffset;
        switch( index ) {
          case 0 : {
            m_ControlSource = (ControlSource)value;
            break;
          }
          case 1 : {
            m_GraphLayout = (String)value;
            break;
          }
          case 2 : {
            m_SizeMode = (String)value;
            break;
          }
          case 3 : {
            // Trims the same way setURL does, so both write paths store the same value.
            m_URL = (String)value;
            if( m_URL != null ) {
              m_URL = m_URL.trim();
            }
            break;
          }
          case 4 : {
            m_URLDescription = (String)value;
            break;
          }
          case 5 : {
            m_URLTarget = (String)value;
            break;
          }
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
   * True only for a non-null local value; an explicit null counts as unset.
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
          return m_ControlSource;
        }
        case 1 : {
          return m_GraphLayout;
        }
        case 2 : {
          return m_SizeMode;
        }
        case 3 : {
          return m_URL;
        }
        case 4 : {
          return m_URLDescription;
        }
        case 5 : {
          return m_URLTarget;
        }
        default: {
          throw new IllegalArgumentException( "No such property index "
              + index + " in " + getClass() );

        }
      }
    }
  }

  /**
   * Same resolution chain as Field. Graph does not override getDefaultStyle, so the
   * resource-provider step uses the name inherited from RawElement.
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
          "Graph.ControlSource".intern(), "Graph.GraphLayout".intern(), "Graph.SizeMode".intern(),
          "Common.URL".intern(), "Common.URLDescription".intern(),
          "Common.URLTarget".intern(),
      };
  /**
   * Entry i gives the type of name i. Layout, size mode and target use choice types, while the URL
   * and its description are plain strings.
   */
  private static String[]         m_PropertyTypeStrings = new String[] {
          "ControlSource", "Choice.GraphLayout", "Choice.RectangleSize",
          "String", "String", "Choice.URLTarget",
      };

  private static int              m_IndexOffset;
  private static Name[]           m_PropertyNames;
  private static PropertyType[]   m_PropertyTypes;

  static {
    try {
      // Local indexes begin right after RawElement's properties, using its count at class
      // initialization.
      m_IndexOffset = RawElement.getStaticPropertyCount();

      final int cc = m_PropertyNameStrings.length;
      m_PropertyNames = new Name[cc];
      m_PropertyTypes = new PropertyType[cc];
      for( int ii = 0; ii < cc; ++ii ) {
        m_PropertyNames[ii] = BeanUtil.getName( m_PropertyNameStrings[ii] );
        m_PropertyTypes[ii] = BeanUtil.getType( m_PropertyTypeStrings[ii] );
      }
    }
    catch( Throwable e ) {
      // A failure here is only logged, which can leave the lookup arrays null.
      logError( "Error in property initialization", e );
    }
  }

  public static int getIndexOffset() {
    return m_IndexOffset;
  }

  //------- Copy methods

  public Graph deepCopy() {
    final Graph result = new Graph();
    copyInto(result);
    return result;
  }

  /**
   * Strings are immutable and shared with the copy; the control source is deep copied so the two
   * graphs do not hold the same object.
   */
  protected void copyInto( Graph elem ) {
    super.copyInto( elem );

    elem.m_GraphLayout = m_GraphLayout;
    elem.m_SizeMode = m_SizeMode;

    elem.m_URL = m_URL;
    elem.m_URLDescription = m_URLDescription;
    elem.m_URLTarget = m_URLTarget;

    if( m_ControlSource != null ) {
      elem.m_ControlSource = m_ControlSource.deepCopy();
    }
  }
}
