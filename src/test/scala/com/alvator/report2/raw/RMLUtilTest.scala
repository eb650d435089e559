/*
 * Reads RML from test resources and from text written to temporary folders, and checks the raw
 * report model that results: how attributes and child elements are mapped, how unset values
 * resolve through styles and defaults, deep copies, property access, copyAttrs, old line
 * coordinates, and how bad or unknown input is handled. Reading uses validate = false, so no DTD
 * is loaded or checked.
 */
package com.alvator.report2.raw

import java.io.File
import java.nio.file.Files
import java.util.Locale

import org.jdom2.Element
import org.jdom2.input.JDOMParseException
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import com.alvator.i18n.Name
import com.alvator.property.DefaultStyle
import com.alvator.report2.raw.model._
import com.alvator.repository.FolderRepository

class RMLUtilTest {
    /**
     * sample is a def, so each call builds a fresh report that a test may change freely.
     */
    private def sample = RMLUtil.readRML(
        new FolderRepository(new File(getClass.getResource("/rml").toURI)).getFile("/sample.rml").get, validate = false)

    /**
     * Writes the text as t.rml in a new temporary folder and reads it back; the file and folder
     * are deleted even when reading throws. The path works without a leading slash because
     * FolderRepository strips only an optional one.
     */
    private def readText(rml: String): RawReport = {
        val dir = Files.createTempDirectory("rml").toFile
        Files.writeString(new File(dir, "t.rml").toPath, rml)
        try RMLUtil.readRML(new FolderRepository(dir).getFile("t.rml").get, validate = false)
        finally { new File(dir, "t.rml").delete(); dir.delete() }
    }

    private def field(c: Chunk, i: Int) = c.getRawElement(i).asInstanceOf[Field]

    @Test def readsTheReportAndResolvesValuesThroughTheStyles(): Unit = {
        val r = sample
        // Locale text passes through Locale.forLanguageTag after '_' becomes '-', so a value like
        // de_DE gives Locale.GERMANY.
        assertEquals(("sample", Locale.GERMANY, 120), (r.getName, r.getLocale, r.getGridX))
        // function-definitions has no model class; its bean comes from the parameter type of the
        // report's setter named after the tag, and its text arrives through addText.
        assertEquals("function-definitions", r.getFunctionDefinitions.getTagName)
        assertTrue(r.getFunctionDefinitions.getText.contains("half(x)"))
        assertEquals("Sales", r.getParameterValue("title"))
        assertEquals("/data/orders.ds", r.getDataSource("orders").getDataSourceName)
        assertNotNull(r.getRenderDetails("text/html"))
        val s = r.getSection("main")
        assertSame(r, s.getRawReport)
        assertEquals(("A4", "orders", false), (s.getPageSetup, s.getDataSource, s.isShowSectionHeader))
        assertNotNull(r.getPageSetup("A4"))

        val head = field(s.getPageHeader, 0)
        assertEquals((18, true), (head.getFontSize, head.isFontBold))               // own style
        assertEquals(("Literal", "Sales report"), (head.getControlSource.getType, head.getControlSource.getText))
        assertEquals("Transparent", head.getBackgroundColor) // a Literal field looks for style "field.literal"
        val image = s.getPageHeader.getRawElement(1).asInstanceOf[Image]
        assertEquals(("images/logo.png", 3000), (image.getControlSource.getURL, image.getLeft))

        val amount = field(s.getDetail, 0)
        assertEquals(9, amount.getFontSize)                                          // own value
        assertEquals("Serif", amount.getFontName)                                    // parent's style
        assertEquals("Yellow", amount.getBackgroundColor)                            // report style of the tag
        // An unset border width falls through to DefaultStyle's RawElement.BorderWidth.
        assertEquals(DefaultStyle.current.getValue(Name("RawElement.BorderWidth", "")), amount.getBorderWidth)
        assertTrue(amount.isGrowable)
        // render-if gets its class from the parameter of setRenderIf, and setTagName records the
        // tag on the new bean.
        assertEquals(("render-if", "amount != null"), (amount.getRenderIf.getTagName, amount.getRenderIf.getText))
        assertSame(s.getDetail, amount.getChunk)
        assertEquals(40, s.getDetail.getRawElement(1).asInstanceOf[Line].getLineWidth)
        assertTrue(s.getDetail.getRawElement(2).asInstanceOf[PageBreak].isResetPageCount)
        val g = s.getGroup(0)
        assertEquals(("region", "Descending", true), (g.getField, g.getSortOrder, g.getGroupHeader.isRepeatSection))
        assertEquals("region", field(g.getGroupHeader, 0).getName)
    }

    /**
     * The copy's elements are new, and their links lead into the copy, even for a field deep
     * inside a group header; changing the copy leaves the original at 9 and amount.
     */
    @Test def deepCopyGivesAnEqualIndependentTree(): Unit = {
        val r = sample
        val copy = r.deepCopy()
        val (a, b) = (field(r.getSection(0).getDetail, 0), field(copy.getSection(0).getDetail, 0))
        assertNotSame(a, b)
        assertSame(copy, copy.getSection(0).getRawReport)
        assertSame(copy, field(copy.getSection(0).getGroup(0).getGroupHeader, 0).getResourceProvider)
        assertEquals((a.getName, a.getFontSize, a.getControlSource.getText), (b.getName, b.getFontSize, b.getControlSource.getText))
        b.setFontSize(30)
        b.getControlSource.setText("total")
        assertEquals((9, "amount"), (a.getFontSize, a.getControlSource.getText))
    }

    /**
     * Setting a callback's text clears its cached render, a null weight reads back as 100, a
     * holder's height counts as local only once set to a value, and a null control source survives
     * deepCopy.
     */
    @Test def propertyAccessResolvesDefaultsAndTellsLocalValues(): Unit = {
        val callback = new CallbackElement()
        callback.setCachedRender("old")
        callback.setPropertyValue(callback.getPropertyIndex("CallbackElement.Text"), "new")
        assertNull(callback.getCachedRender)

        val cell = new Cell()
        // The ascription gives null the type Integer so that the setter accepts it.
        cell.setWeight(null: Integer)
        assertEquals(100, cell.getWeight)
        val column = new ColumnElement()
        assertEquals((1, true), (column.getBorderWidth, column.isLB))

        for (holder <- Seq(new PageHeader(), new TableBody(), new TableFooter())) {
            val height = holder.getPropertyIndex("Common.Height")
            holder.setPropertyValue(height, null)
            assertFalse(holder.isLocalPropertyValue(height))
            holder.setPropertyValue(height, Integer.valueOf(300))
            // The tag name in the failure message tells which holder failed.
            assertTrue(holder.isLocalPropertyValue(height), holder.getTagName)
        }
        val shapes = new ShapeGroup()
        shapes.setStyleName("box")
        assertTrue(shapes.isLocalPropertyValue(shapes.getPropertyIndex("StyledElement.StyleName")))

        val detail = new Detail()
        detail.setControlSource(null)
        assertNull(detail.deepCopy().getControlSource)
    }

    /**
     * Only the field's own values are written, as RML text: width 1440, font size 9 and can-grow
     * as Yes.
     */
    @Test def copyAttrsWritesTheLocalAttributesBack(): Unit = {
        val amount = field(sample.getSection(0).getDetail, 0)
        val e = new Element("field")
        amount.copyAttrs(e)
        assertEquals(("amount", "1440", "9", "Yes"), (e.getAttributeValue("name"), e.getAttributeValue("width"),
            e.getAttributeValue("font-size"), e.getAttributeValue("can-grow")))
        assertNull(e.getAttributeValue("font-name")) // resolved from a style, so not written
    }

    /**
     * Version 0 end points (300,800) and (100,200) become a box with left 100, top 200, width 200
     * and height 600, and end points as percentages of it: the first at 100,100 and the second at
     * 0,0. Writing the line back marks it version 1.
     */
    @Test def version0LineCoordinatesBecomeABoxAndPercentages(): Unit = {
        val r = readText("""<report><section name="s"><detail>
            <line version="0" x1="300" y1="800" x2="100" y2="200"/></detail></section></report>""")
        val l = r.getSection(0).getDetail.getRawElement(0).asInstanceOf[Line]
        assertEquals((100, 200, 200, 600), (l.getLeft, l.getTop, l.getWidth, l.getHeight))
        assertEquals((100, 100, 0, 0), (l.getX1, l.getY1, l.getX2, l.getY2))
        val e = new Element("line")
        l.copyAttrs(e)
        assertEquals("1", e.getAttributeValue("version"))
    }

    /**
     * A root other than report, the boolean maybe and a font size of big (no Integer parses) each
     * throw IllegalArgumentException, and unclosed XML fails in the parser. Unknown attributes
     * such as colour and frobs and the element gizmo are only logged and skipped, so the section
     * is still read.
     */
    @Test def badInputIsRejectedAndUnknownNamesAreSkipped(): Unit = {
        assertThrows(classOf[IllegalArgumentException], () => readText("<section name='s'/>"))
        assertThrows(classOf[IllegalArgumentException], () => readText("<report grid-visible='maybe'/>"))
        assertThrows(classOf[IllegalArgumentException], () => readText("<report><style name='s' TextElement.FontSize='big'/></report>"))
        assertThrows(classOf[JDOMParseException], () => readText("<report>"))
        val r = readText("<report colour='red'><section name='s' frobs='1'><gizmo/></section></report>")
        assertEquals("s", r.getSection(0).getName)
    }
}
