package com.alvator.report2.html;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Collects the pages and table-of-contents entries of a zipped HTML report and gives
 * HTMLNavigator the page index and TOC markup for index.html; render writes toc.html.
 */
public class TOCBuilder {

    /** Records an output page (numbered 1..N in the order written). */
    public void addPage(int page) {
        m_Pages.add(page);
    }

    /** Records a TOC entry at a nesting level (0 = top) pointing at an output page. */
    public void addEntry(int level, String text, int page) {
        m_Entries.add(new Entry(level, text, page));
    }

    public String getIndexContents() throws IOException {
        StringBuilder sb = new StringBuilder("<ul class=\"page-index\">\n");
        for (int page : m_Pages) {
            sb.append("<li><a href=\"").append(pageFile(page)).append("\">")
              .append(page).append("</a></li>\n");
        }
        return sb.append("</ul>\n").toString();
    }

    public String getTOCContents() throws IOException {
        StringBuilder sb = new StringBuilder("<ul class=\"toc\">\n");
        for (Entry e : m_Entries) {
            sb.append("<li style=\"margin-left:").append(e.level * 16).append("px\"><a href=\"")
              .append(pageFile(e.page)).append("\">").append(escape(e.text)).append("</a></li>\n");
        }
        return sb.append("</ul>\n").toString();
    }

    /** Writes toc.html, the table of contents on its own. */
    public void render(ZipOutputStream zipStream) throws IOException {
        zipStream.putNextEntry(new ZipEntry("toc.html"));
        // Flushed, not closed: closing would close the zip stream.
        Writer out = new OutputStreamWriter(zipStream, "UTF-8");
        out.write("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>Contents</title></head><body>\n");
        out.write(getTOCContents());
        out.write("</body></html>\n");
        out.flush();
        zipStream.closeEntry();
    }

    private static String pageFile(int page) {
        return "page" + page + ".html";
    }

    /** Escapes text for HTML element content and attribute values. */
    public static String escape(String text) {
        if (text == null)
            return "";
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static class Entry {
        Entry(int level, String text, int page) {
            this.level = level;
            this.text = text;
            this.page = page;
        }
        final int level;
        final String text;
        final int page;
    }

    private final List<Integer> m_Pages = new ArrayList<>();
    private final List<Entry> m_Entries = new ArrayList<>();
}
