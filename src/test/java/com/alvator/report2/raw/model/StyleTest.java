/*
 * Checks that a style takes a value it lacks from its base style, that lookup ends when two styles
 * name each other as base, and that copyAttrs writes the base name as a base-name attribute.
 */
package com.alvator.report2.raw.model;

import static org.junit.jupiter.api.Assertions.*;

import com.alvator.i18n.Name;
import org.jdom2.Element;
import org.junit.jupiter.api.Test;

class StyleTest {

    @Test
    void valuesComeFromTheBaseStyleAndStopAtACycle() {
        Name bold = Name.apply("TextElement.FontBold", "");
        RawReport report = new RawReport();
        Style base = new Style();
        base.setName("base");
        base.setBaseName("title");
        base.setValue(bold, Boolean.TRUE);
        Style title = new Style();
        title.setName("title");
        title.setBaseName("base");
        report.addStyle(base);
        report.addStyle(title);

        assertEquals(Boolean.TRUE, title.getValue(bold));
        // title and base name each other as base; neither holds FontSize, so the null shows the
        // lookup stops rather than looping.
        assertNull(title.getValue(Name.apply("TextElement.FontSize", "")));

        Element e = new Element("style");
        title.copyAttrs(e);
        assertEquals("base", e.getAttributeValue("base-name"));
    }
}
