/*
 * Holds one shared, fixed table from property names to default values and answers lookups from it.
 * The single instance is built when the class is initialised. Its private constructor fills the
 * map through put, which turns each dotted string into a Name key with Name.apply, and nothing
 * writes to the map afterwards. getValue is a plain map lookup, so a property listed with null and
 * one not listed at all both yield null. getName reports the style as "default".
 */
package com.alvator.property;

import com.alvator.i18n.Name;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The application-wide last fallback of the style chain: a value of the property's Java type for
 * every property name of the model (Boolean; Integer for Integer, Twip and Point; String for
 * String, Colour, Wizard, FilePath, StringSyntax and Choice.*; Locale). Script, Format and
 * ControlSource properties have no default: they are objects owned by one element.
 */
public class DefaultStyle implements IStyle
{
    /**
     * Created eagerly in the static initialiser, so the whole table, including the Locale read for
     * Common.Locale, is fixed once per class loading; the JVM finishes class initialisation before
     * any thread can call current.
     */
    private static final DefaultStyle s_Current = new DefaultStyle ();

    /**
     * Keyed by Name objects rather than strings, so a lookup finds a value only for a Name the map
     * considers equal to the one put built; it is written only while the constructor runs and only
     * read after that.
     */
    private final Map<Name, Object> m_Values = new HashMap<Name, Object> ();

    /**
     * Returns the same instance on every call, typed as IStyle, so callers cannot reach the
     * private put.
     */
    public static IStyle current ()
    {
        return s_Current;
    }

    /**
     * Returns null both for a name stored with null and for an unknown name, because containsKey
     * is never consulted, so callers cannot tell the two apart through this method.
     */
    public Object getValue (Name name)
    {
        return m_Values.get (name);
    }

    public String getName ()
    {
        return "default";
    }

    /**
     * Only the constructor calls this, always with an empty second argument to Name.apply; a name
     * put twice would silently replace the earlier value.
     */
    private void put (String name, Object value)
    {
        m_Values.put (Name.apply (name, ""), value);
    }

    /**
     * Each trailing comment gives the property's model type, and the stored value must be of the
     * Java type that type maps to: a Twip entry gets an Integer, a Colour entry a String such as
     * "Black".
     */
    private DefaultStyle ()
    {
        // Wizard properties default to the empty string, not null, so reading Barcode.Category
        // yields a non-null String.
        put ("Barcode.Category", "");                                      // Wizard
        // ControlSource entries are stored with null, which reads exactly like a missing entry
        // through getValue; listing them records the name without supplying a value.
        put ("Barcode.ControlSource", null);                               // ControlSource
        put ("Barcode.Type", "");                                          // Wizard
        put ("CallbackElement.ControlSource", null);                       // ControlSource
        put ("CallbackElement.Text", "");                                  // String
        put ("Cell.Weight", Integer.valueOf(100));                         // Integer
        put ("CheckBox.ControlSource", null);                              // ControlSource
        // Both CheckBox image properties are typed ControlSource and, like the other ControlSource
        // entries, default to null.
        put ("CheckBox.OffImage", null);                                   // ControlSource
        put ("CheckBox.OnImage", null);                                    // ControlSource
        // Script entries such as Chunk.OnLayout also map to null and so read the same as the
        // ControlSource ones.
        put ("Chunk.OnLayout", null);                                      // Script
        // The four flags BB, LB, RB and TB all start TRUE; any style earlier in the chain can
        // override each one on its own.
        put ("ColumnElement.BB", Boolean.TRUE);                            // Boolean
        // BorderColor here is typed String, whereas Grid.BoxBorderColor is typed Colour; both
        // still store the text "Black".
        put ("ColumnElement.BackgroundStyle", "Solid");                    // String
        put ("ColumnElement.BorderColor", "Black");                        // String
        // ColumnElement.BorderWidth is a plain Integer of 1, while RawElement.BorderWidth is a
        // Twip of 20; the two widths are typed differently, so their numbers are not directly
        // comparable.
        put ("ColumnElement.BorderWidth", Integer.valueOf(1));             // Integer
        put ("ColumnElement.LB", Boolean.TRUE);                            // Boolean
        put ("ColumnElement.RB", Boolean.TRUE);                            // Boolean
        put ("ColumnElement.TB", Boolean.TRUE);                            // Boolean
        // Colour defaults are colour names held as Strings; "Transparent" is the fallback here and
        // for both CubeHeader backgrounds.
        put ("Common.BackgroundColor", "Transparent");                     // Colour
        // Position and size Twips all start at 0: with no other style an element gets Left 0, Top
        // 0, Width 0 and Height 0.
        put ("Common.Height", Integer.valueOf(0));                         // Twip
        // Choice properties store the option's text, e.g. "Left" for HorizontalAlignment and "Top"
        // for VerticalAlignment.
        put ("Common.HorizontalAlignment", "Left");                        // Choice.HorizontalAlignment
        put ("Common.ImageResolution", Integer.valueOf(72));               // Integer
        put ("Common.KeepTogether", Boolean.FALSE);                        // Boolean
        put ("Common.KeepWithNext", Boolean.FALSE);                        // Boolean
        put ("Common.Left", Integer.valueOf(0));                           // Twip
        // Locale.getDefault() is evaluated once, when the singleton is built; changing the JVM
        // default locale later leaves this stored value unchanged.
        put ("Common.Locale", Locale.getDefault());                        // Locale
        put ("Common.Preview", Boolean.FALSE);                             // Boolean
        put ("Common.ShowAsImage", Boolean.FALSE);                         // Boolean
        put ("Common.Top", Integer.valueOf(0));                            // Twip
        put ("Common.URL", "");                                            // String
        put ("Common.URLDescription", "");                                 // String
        // The link target defaults to "_self", while URL and URLDescription default to empty
        // strings.
        put ("Common.URLTarget", "_self");                                 // Choice.URLTarget
        put ("Common.VerticalAlignment", "Top");                           // Choice.VerticalAlignment
        put ("Common.Width", Integer.valueOf(0));                          // Twip
        put ("CubeHeader.BackgroundBottomRight", "Transparent");           // Colour
        put ("CubeHeader.BackgroundTopLeft", "Transparent");               // Colour
        put ("CubeHeader.Title", "");                                      // String
        put ("CubeMeasure.IconAlignment", "Left");                         // Choice.LeftRightAlignment
        put ("CubeMeasure.ShowIcon", Boolean.FALSE);                       // Boolean
        put ("CubeMeasure.ShowText", Boolean.TRUE);                        // Boolean
        put ("CubeMeasure.TextAlignment", "Left");                         // Choice.HorizontalAlignment
        // Each width override pairs an Integer Twip of 0 with the type "None"; CubeRow repeats the
        // same pair.
        put ("CubeMeasure.WidthOverride", Integer.valueOf(0));             // Twip
        put ("CubeMeasure.WidthOverrideType", "None");                     // Choice.WidthOverride
        put ("CubeRow.WidthOverride", Integer.valueOf(0));                 // Twip
        put ("CubeRow.WidthOverrideType", "None");                         // Choice.WidthOverride
        put ("CubeTable.Cache", "");                                       // String
        put ("CubeTable.CollapseColumns", Boolean.FALSE);                  // Boolean
        put ("CubeTable.CollapseRows", Boolean.FALSE);                     // Boolean
        // Both totals titles default to the literal "Total", a constant that the Common.Locale
        // value does not alter in this class.
        put ("CubeTable.ColumnTotalsTitle", "Total");                      // String
        // Table.DataRange has the same "Group" default, so cube tables and plain tables fall back
        // to one value.
        put ("CubeTable.DataRange", "Group");                              // Choice.DataRange
        put ("CubeTable.GrowHPageCount", Boolean.TRUE);                    // Boolean
        put ("CubeTable.KeepColumnTotals", Boolean.FALSE);                 // Boolean
        put ("CubeTable.KeepRowTotals", Boolean.FALSE);                    // Boolean
        put ("CubeTable.MergeHeaderBorders", Boolean.FALSE);               // Boolean
        put ("CubeTable.RowTotalsTitle", "Total");                         // String
        put ("CubeTable.ShowColumnHeaders", Boolean.TRUE);                 // Boolean
        put ("CubeTable.ShowColumnTotalsAfterDetails", Boolean.TRUE);      // Boolean
        put ("CubeTable.ShowRowHeaderLabels", Boolean.TRUE);               // Boolean
        put ("CubeTable.ShowRowHeaders", Boolean.TRUE);                    // Boolean
        put ("CubeTable.ShowRowTotalsAfterDetails", Boolean.TRUE);         // Boolean
        put ("CubeTable.WidthGrowable", Boolean.FALSE);                    // Boolean
        put ("CubeTable.WidthShrinkable", Boolean.FALSE);                  // Boolean
        put ("Field.AutoWrap", Boolean.TRUE);                              // Boolean
        put ("Field.ControlSource", null);                                 // ControlSource
        // Field.Format maps to null, the only Format entry, read the same way as the Script and
        // ControlSource nulls.
        put ("Field.Format", null);                                        // Format
        put ("Field.HideDuplicates", Boolean.FALSE);                       // Boolean
        // LineHeight is typed String, not Twip, and defaults to empty, while Orientation is an
        // Integer 0.
        put ("Field.LineHeight", "");                                      // String
        put ("Field.Orientation", Integer.valueOf(0));                     // Integer
        put ("Graph.ControlSource", null);                                 // ControlSource
        put ("Graph.GraphLayout", "Vertical");                             // Choice.GraphLayout
        put ("Graph.SizeMode", "Clip");                                    // Choice.RectangleSize
        put ("Grid.AutoWrap", Boolean.TRUE);                               // Boolean
        put ("Grid.BoxBorderBottom", Boolean.TRUE);                        // Boolean
        put ("Grid.BoxBorderColor", "Black");                              // Colour
        put ("Grid.BoxBorderHeight", Integer.valueOf(0));                  // Integer
        put ("Grid.BoxBorderSide", Boolean.TRUE);                          // Boolean
        put ("Grid.BoxBorderTop", Boolean.TRUE);                           // Boolean
        put ("Grid.CharacterOffsetX", Integer.valueOf(0));                 // Twip
        put ("Grid.CharacterOffsetY", Integer.valueOf(0));                 // Twip
        put ("Grid.ControlSource", null);                                  // ControlSource
        put ("Grid.GlyphOrientation", "Upright");                          // Choice.GlyphOrientation
        put ("Grid.LineGridMode", "None");                                 // Choice.GridMode
        // LineGridProgression is the only StringSyntax entry and defaults to the empty string.
        put ("Grid.LineGridProgression", "");                              // StringSyntax
        put ("Grid.WritingMode", "lr-tb");                                 // Choice.WritingMode
        // Choice.DataField here and Choice.Section further down default to "", so getValue returns
        // an empty String for them, not null.
        put ("Group.Field", "");                                           // Choice.DataField
        put ("Group.GroupData", "");                                       // String
        put ("Group.GroupFooterVisible", Boolean.TRUE);                    // Boolean
        put ("Group.GroupHeaderVisible", Boolean.TRUE);                    // Boolean
        // Grouping defaults to "Each Value" with sort order "None", and both the group header and
        // footer visible.
        put ("Group.GroupOn", "Each Value");                               // Choice.GroupOn
        put ("Group.SortOrder", "None");                                   // Choice.Sort
        put ("GroupHeader.RepeatSection", Boolean.FALSE);                  // Boolean
        put ("Image.ControlSource", null);                                 // ControlSource
        put ("Image.SizeMode", "Clip");                                    // Choice.RectangleSize
        put ("Line.ArrowColor1", "Black");                                 // Colour
        put ("Line.ArrowColor2", "Black");                                 // Colour
        put ("Line.ArrowStyle1", "None");                                  // Choice.ArrowEndStyle
        put ("Line.ArrowStyle2", "None");                                  // Choice.ArrowEndStyle
        put ("Line.ArrowWidth1", Integer.valueOf(0));                      // Twip
        put ("Line.ArrowWidth2", Integer.valueOf(0));                      // Twip
        put ("Line.LineColor", "Black");                                   // Colour
        put ("Line.LineStyle", "Solid");                                   // Choice.LineStyle
        // Line.LineWidth is 20 twips; at 20 twips to the point that is a 1-point line, the same
        // figure RawElement.BorderWidth uses.
        put ("Line.LineWidth", Integer.valueOf(20));                       // Twip
        // The endpoints default to (0,0) and (100,100), typed Integer, so an unstyled line has
        // equal X and Y spans of 100.
        put ("Line.X1", Integer.valueOf(0));                               // Integer
        put ("Line.X2", Integer.valueOf(100));                             // Integer
        put ("Line.Y1", Integer.valueOf(0));                               // Integer
        put ("Line.Y2", Integer.valueOf(100));                             // Integer
        put ("MapElement.DataColumn", "");                                 // Wizard
        put ("MapElement.DataKey", "");                                    // Wizard
        put ("MapElement.MapFile", "");                                    // Wizard
        // The meter defaults give a range from Minimum 0 to Maximum 100 with Angle 0 and the
        // "Dial" style; Padding is the only Twip among the meter numbers.
        put ("MeterCallbackParameterHolder.Angle", Integer.valueOf(0));    // Integer
        put ("MeterCallbackParameterHolder.DisplayStyle", "Dial");         // Choice.MeterDisplayStyle
        put ("MeterCallbackParameterHolder.Legend", "");                   // String
        put ("MeterCallbackParameterHolder.Maximum", Integer.valueOf(100)); // Integer
        put ("MeterCallbackParameterHolder.Minimum", Integer.valueOf(0));  // Integer
        put ("MeterCallbackParameterHolder.Padding", Integer.valueOf(0));  // Twip
        put ("MeterCallbackParameterHolder.SubTitle", "");                 // String
        put ("MeterCallbackParameterHolder.Title", "");                    // String
        put ("MeterCallbackParameterHolder.Units", "");                    // String
        put ("MeterCallbackParameterHolder.ValueColor", "Black");          // Colour
        // PageBreak.Position is a Twip of 0, and ResetPageCount is FALSE by default.
        put ("PageBreak.Position", Integer.valueOf(0));                    // Twip
        put ("PageBreak.ResetPageCount", Boolean.FALSE);                   // Boolean
        put ("RTF.ControlSource", null);                                   // ControlSource
        put ("RawElement.BorderColor", "Black");                           // Colour
        // BorderStyle defaults to "None" while colour and width still have values, so a style that
        // changes only BorderStyle gets a Black border 20 twips wide from here.
        put ("RawElement.BorderStyle", "None");                            // Choice.BorderStyle
        put ("RawElement.BorderWidth", Integer.valueOf(20));               // Twip
        put ("RawElement.Growable", Boolean.FALSE);                        // Boolean
        put ("RawElement.Name", "");                                       // String
        put ("RawElement.PaddingBottom", Integer.valueOf(0));              // Twip
        put ("RawElement.PaddingLeft", Integer.valueOf(0));                // Twip
        put ("RawElement.PaddingRight", Integer.valueOf(0));               // Twip
        put ("RawElement.PaddingTop", Integer.valueOf(0));                 // Twip
        put ("RawElement.Shrinkable", Boolean.FALSE);                      // Boolean
        // Elements default to visible and to neither growable nor shrinkable.
        put ("RawElement.Visible", Boolean.TRUE);                          // Boolean
        put ("RawElementHolder.Caption", "");                              // String
        put ("RawElementHolder.ForceNewPage", "None");                     // Choice.ForcePageBreak
        put ("RawElementHolder.PaddingBottom", Integer.valueOf(0));        // Twip
        put ("RawElementHolder.VerticalAlign", "Top");                     // Choice.VerticalAlignment
        put ("RawModelElement.Fill", Boolean.FALSE);                       // Boolean
        put ("RawModelElement.LockHandles", Boolean.FALSE);                // Boolean
        // The render hooks and RenderIf of model elements, reports and sections are Script
        // properties and all map to null.
        put ("RawModelElement.OnRenderBegin", null);                       // Script
        put ("RawModelElement.OnRenderEnd", null);                         // Script
        put ("RawModelElement.RenderIf", null);                            // Script
        put ("RawReport.FunctionDefinitions", null);                       // Script
        put ("RawReport.OnRenderBegin", null);                             // Script
        put ("RawReport.OnRenderEnd", null);                               // Script
        put ("Rectangle.BorderBottom", Boolean.TRUE);                      // Boolean
        put ("Rectangle.BorderLeft", Boolean.TRUE);                        // Boolean
        put ("Rectangle.BorderRadius", Integer.valueOf(0));                // Twip
        put ("Rectangle.BorderRight", Boolean.TRUE);                       // Boolean
        put ("Rectangle.BorderTop", Boolean.TRUE);                         // Boolean
        // SVG.Location is the only FilePath entry, empty by default.
        put ("SVG.Dynamic", Boolean.FALSE);                                // Boolean
        put ("SVG.Location", "");                                          // FilePath
        put ("Section.OnRenderBegin", null);                               // Script
        put ("Section.OnRenderEnd", null);                                 // Script
        put ("Section.RenderIf", null);                                    // Script
        // A section invocation is enabled by default but names no data source, report or section:
        // all three are empty strings.
        put ("SectionInvocation.DataSourceName", "");                      // Choice.DataSource
        put ("SectionInvocation.Enabled", Boolean.TRUE);                   // Boolean
        put ("SectionInvocation.ReportName", "");                          // String
        put ("SectionInvocation.SectionName", "");                         // Choice.Section
        put ("StyledElement.StyleName", "");                               // Choice.Style
        put ("StylesheetRef.Name", "");                                    // String
        // The three SubReport names are Wizard properties and default to "" like the Barcode and
        // MapElement wizard entries.
        put ("SubReport.DataSourceName", "");                              // Wizard
        put ("SubReport.ReportName", "");                                  // Wizard
        put ("SubReport.SectionName", "");                                 // Wizard
        put ("TOCElementHolder.ControlSource", null);                      // ControlSource
        put ("TOCElementHolder.TableOfContents", Boolean.FALSE);           // Boolean
        put ("Table.Cache", "");                                           // String
        put ("Table.DataRange", "Group");                                  // Choice.DataRange
        put ("Table.ShowEmptyTable", Boolean.FALSE);                       // Boolean
        put ("TextElement.FirstLineIndent", Integer.valueOf(0));           // Twip
        put ("TextElement.FontBold", Boolean.FALSE);                       // Boolean
        put ("TextElement.FontColor", "Black");                            // Colour
        put ("TextElement.FontItalic", Boolean.FALSE);                     // Boolean
        // Text defaults to 10-point "SansSerif" in Black, with bold, italic, underline and
        // strikethrough all FALSE.
        put ("TextElement.FontName", "SansSerif");                         // String
        put ("TextElement.FontSize", Integer.valueOf(10));                 // Point
        put ("TextElement.FontStrikethrough", Boolean.FALSE);              // Boolean
        put ("TextElement.FontUnderline", Boolean.FALSE);                  // Boolean
        // TextAlign is typed Choice.TextAlignment, separate from Common.HorizontalAlignment,
        // though both default to "Left".
        put ("TextElement.TextAlign", "Left");                             // Choice.TextAlignment
    }
}
