/*
 * Renders the HTML navigation files of a paged report into a zip and checks entry names, order and
 * content. The page count and page totals feed pageList.js; a TOC, when given, produces index.html
 * with entry links and toc.html. The second test extends the file list with a resource that is not
 * on the classpath and expects it to be skipped.
 */
package com.alvator.report2.html;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.*;

class HTMLNavigatorTest {

    /**
     * LinkedHashMap keeps entries in zip order, so the name list can be compared in order.
     */
    static Map<String, String> unzip(byte[] zip) throws Exception {
        Map<String, String> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; )
                entries.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        return entries;
    }

    @Test
    void writesPageListWithTotalsIndexNavigationAndToc() throws Exception {
        HTMLNavigator nav = new HTMLNavigator();
        // On a new navigator the next id is 0, so the first total is 41, written as totals[0] =
        // 41.
        nav.addPageTotal(nav.getNextPageTotalId() + 41);
        nav.addPageTotal(7);
        TOCBuilder toc = new TOCBuilder();
        toc.addPage(1);
        toc.addPage(2);
        // The & in the title is escaped as &amp; in the index link to page 2.
        toc.addEntry(0, "North & South", 2);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            nav.render(zip, 2, toc);
        }
        Map<String, String> entries = unzip(out.toByteArray());

        assertEquals(java.util.List.of("pageList.js", "index.html", "navigation.js", "navigation.css", "toc.html"),
                     new java.util.ArrayList<>(entries.keySet()));
        String pageList = entries.get("pageList.js");
        assertTrue(pageList.contains("pages[2] = 'page2.html';"));
        // Only two pages are rendered, so there is no entry for page 3.
        assertFalse(pageList.contains("pages[3]"));
        assertTrue(pageList.contains("totals[0] = 41;") && pageList.contains("totals[1] = 7;"));
        String index = entries.get("index.html");
        assertTrue(index.contains("<a href=\"page2.html\">North &amp; South</a>"), index);
        assertTrue(index.contains("<a href=\"page1.html\">1</a>"));
        assertTrue(index.contains("javascript:nextPage()"));
        // No template placeholder is left unfilled.
        assertFalse(index.contains("${"));
        assertTrue(entries.get("navigation.js").contains("function nextPage()"));
    }

    @Test
    void aListedResourceMissingFromTheClasspathIsLeftOut() throws Exception {
        HTMLNavigator nav = new HTMLNavigator() {
            @Override
            protected org.jdom2.Document getFilesSpec() throws java.io.IOException {
                org.jdom2.Document spec = super.getFilesSpec();
                spec.getRootElement().addContent(0, new org.jdom2.Element("file").setAttribute("dir", "common").setText("missing.js"));
                return spec;
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // With no TOC, neither index.html nor toc.html is written.
            nav.render(zip, 1, null);
        }
        assertEquals(java.util.List.of("pageList.js", "navigation.js", "navigation.css"),
                     new java.util.ArrayList<>(unzip(out.toByteArray()).keySet()));
    }
}
