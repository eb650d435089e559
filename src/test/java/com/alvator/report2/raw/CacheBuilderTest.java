/*
 * Checks how a field in a report resolves its property values, and that CacheBuilder.build freezes
 * them. One test builds a report with two styles, a section, a detail and a field. It reads the
 * field's values and then calls build. It edits both styles and shows the field keeps the values
 * it had. A second test walks each property of a set of model beans and checks that the value each
 * resolves to has the Java class its declared type name calls for.
 */
package com.alvator.report2.raw;

import static org.junit.jupiter.api.Assertions.*;

import com.alvator.i18n.Name;
import com.alvator.property.PropertyImplementor;
import com.alvator.report2.raw.model.*;
import org.junit.jupiter.api.Test;

import java.util.Locale;

class CacheBuilderTest {

    /**
     * The key is made with Name.apply from the dotted property name and an empty second argument,
     * the same way the assertions below make it, so the style and the later lookups use equal
     * keys.
     */
    private static Style style(String name, String prop, Object value) {
        Style s = new Style();
        s.setName(name);
        s.setValue(Name.apply(prop, ""), value);
        return s;
    }

    @Test
    void buildFixesValuesResolvedThroughStylesParentsAndDefaults() {
        RawReport report = new RawReport();
        report.addStyle(style("field", "Common.BackgroundColor", "Yellow"));
        report.addStyle(style("body", "TextElement.FontName", "Serif"));
        Section section = new Section();
        report.addSection(section);
        Detail detail = new Detail();
        detail.setStyleName("body");
        section.setDetail(detail);
        Field field = new Field();
        detail.addRawElement(field);
        // The test calls loaded() only after the whole tree is built and before any value is read.
        report.loaded();

        assertEquals("Yellow", field.getBackgroundColor()); // report style named after the tag
        assertEquals("Serif", field.getFontName());        // inherited from the detail's style
        assertFalse(field.isFontBold());                   // DefaultStyle

        // Both styles change after build, yet the field still returns Yellow and Serif, so build
        // stored the resolved values in the field rather than leaving them to be looked up.
        CacheBuilder.build(report);
        report.getStyle("field").setValue(Name.apply("Common.BackgroundColor", ""), "Red");
        report.getStyle("body").setValue(Name.apply("TextElement.FontName", ""), "Mono");
        assertEquals("Yellow", field.getBackgroundColor());
        assertEquals("Serif", field.getFontName());
        // The test never set FontName on the field, so a local value here can only have been
        // written by build.
        assertTrue(field.isLocalPropertyValue(field.getPropertyIndex("TextElement.FontName")));
    }

    @Test
    void everyPropertyResolvesToAValueOfItsType() throws Exception {
        Detail detail = new Detail();
        PropertyImplementor[] beans = {new RawReport(), new Section(), detail, new Field(), new Line(),
            new Image(), new Table(), new HBox(), new Cell(), new PageBreak(), new Grid(), new CubeTable(),
            new CubeRow(), new CubeColumn(), new CubeMeasure(), new Barcode(), new CheckBox(), new SVG(),
            new CallbackElement(), new GroupHeader(), new MapElement(), new Graph(), new SubReport()};
        for (PropertyImplementor bean : beans) {
            for (int i = 0; i < bean.getPropertyCount(); i++) {
                String type = bean.getPropertyType(i).getName();
                Object value = bean.getPropertyValue(i);
                String where = bean.getClass().getSimpleName() + " " + bean.getPropertyName(i);
                // For example, a property typed Twip must hold an Integer such as 1440, not the
                // String "1440". Script, Format and ControlSource values are not checked. The
                // where text names the bean class and property in any failure.
                switch (type) {
                    case "Boolean": assertInstanceOf(Boolean.class, value, where); break;
                    case "Integer": case "Twip": case "Point": assertInstanceOf(Integer.class, value, where); break;
                    case "Locale": assertInstanceOf(Locale.class, value, where); break;
                    case "Script": case "Format": case "ControlSource": break;
                    default: assertInstanceOf(String.class, value, where);
                }
            }
        }
    }
}
