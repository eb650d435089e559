package com.alvator.report2.engine;

import com.alvator.report2.logical.model.BodyPart;
import com.alvator.report2.logical.model.PageFooter;
import com.alvator.report2.logical.model.PageHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * One laid-out page. Sizes are in twips. Header, footer and each body part carry their own top and
 * left, measured from the page's top left corner; their children are placed relative to the part.
 */
public class LogicalPage {

    public LogicalPage(int pageNumber, int width, int height) {
        m_PageNumber = pageNumber;
        m_Width = width;
        m_Height = height;
    }

    public int getPageNumber() {
        return m_PageNumber;
    }

    public int getWidth() {
        return m_Width;
    }

    public int getHeight() {
        return m_Height;
    }

    public PageHeader getPageHeader() {
        return m_PageHeader;
    }

    public void setPageHeader(PageHeader header) {
        m_PageHeader = header;
    }

    public PageFooter getPageFooter() {
        return m_PageFooter;
    }

    public void setPageFooter(PageFooter footer) {
        m_PageFooter = footer;
    }

    /** @return the body parts in the order they were placed (live list). */
    public List<BodyPart> getBodyParts() {
        return m_BodyParts;
    }

    /** Table of contents entries that start on this page: level and text. */
    public List<TOCEntry> getTOCEntries() {
        return m_TOCEntries;
    }

    public static class TOCEntry {
        public TOCEntry(int level, String text) {
            this.level = level;
            this.text = text;
        }

        public final int level;
        public final String text;
    }

    private final int m_PageNumber;
    private final int m_Width;
    private final int m_Height;
    private PageHeader m_PageHeader;
    private PageFooter m_PageFooter;
    private final List<BodyPart> m_BodyParts = new ArrayList<>();
    private final List<TOCEntry> m_TOCEntries = new ArrayList<>();
}
