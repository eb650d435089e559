package com.alvator.report2.logical;

import com.alvator.arch.ElxLoggerJ;
import com.alvator.report2.RenderException;
import com.alvator.report2.engine.LogicalPage;
import com.alvator.report2.logical.model.BodyPart;
import com.alvator.report2.logical.model.PageFooter;
import com.alvator.report2.logical.model.PageHeader;
import com.alvator.report2.logical.renderer.BasicLogicalRenderer;
import com.alvator.report2.raw.model.Chunk;
import com.alvator.report2.raw.model.Detail;
import com.alvator.report2.raw.model.GroupFooter;
import com.alvator.report2.raw.model.GroupHeader;
import com.alvator.report2.raw.model.RawModelElement;
import com.alvator.report2.raw.model.Section;
import com.alvator.report2.raw.model.SectionHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the stream of body parts of one section onto pages: it starts and ends pages with the
 * section's page header and footer, keeps the flow position of the parts on the current page and
 * repeats the active group headers after a break. Sizes are in twips.
 */
public class StreamedSectionRenderer {

    /** A4 portrait with half-inch margins. */
    public StreamedSectionRenderer(LogicalRenderContext context, Section section) {
        this(context, section, A4_WIDTH, A4_HEIGHT, DEFAULT_MARGIN);
    }

    public StreamedSectionRenderer(LogicalRenderContext context, Section section,
                                   int pageWidth, int pageHeight, int margin) {
        m_Context = context;
        m_Section = section;
        m_PageWidth = pageWidth;
        m_PageHeight = pageHeight;
        m_Margin = margin;
        m_FooterHeight = bandHeight(section == null || !section.isShowPageFooter()
                                    ? null : section.getPageFooter());
        m_Paginator = new Paginator(pageHeight - 2 * margin - m_FooterHeight,
                                    bandHeight(section == null || !section.isShowPageHeader()
                                               ? null : section.getPageHeader()));
    }

    public IPaginator getPaginator() {
        return m_Paginator;
    }

    public Section getSection() {
        return m_Section;
    }

    /** Starts the first page, restarting the page count if the section asks for it. */
    public void startSection() {
        if (m_Section != null && m_Section.isResetPageCount())
            m_Context.setPageNumber(0);
        startPage();
    }

    /** Ends the last page. */
    public void endSection() throws RenderException {
        endPage();
    }

    public void pageBreak(boolean resetPageCount) throws RenderException {
        endPage();
        if (resetPageCount)
            m_Context.setPageNumber(0);
        startPage();
    }

    /** Breaks the page unless the height still fits on it. */
    public void ensureHeightAvailable(int height) {
        if (!m_Paginator.canFit(height)) {
            try {
                pageBreak(false);
            } catch (RenderException re) {
                m_Log.error("Can't break page: " + re, re);
            }
        }
    }

    /** Puts the part on the current page at the flow position, then moves the flow below it. */
    public void placeBodyPart(BodyPart bp) {
        bp.setLeft(m_Margin);
        bp.setTop(m_Margin + m_HeaderHeight + m_FlowY);
        m_Page.getBodyParts().add(bp);
        m_FlowY += bp.getHeight() + bp.getSpaceAfter();
    }

    public void addTOCEntry(int level, String text) {
        m_Page.getTOCEntries().add(new LogicalPage.TOCEntry(level, text));
    }

    /** A group starts: its header is repeated after each page break until the group ends. */
    public void startGroup(GroupHeader header) {
        if (header != null && header.isRepeatSection())
            m_RepeatHeaders.add(header);
    }

    public void endGroup(GroupHeader header) {
        m_RepeatHeaders.remove(header);
    }

    /** Renders the active repeating group headers at the top of the new page. */
    public void renderRepeatGroupHeaders() throws RenderException {
        for (GroupHeader header : m_RepeatHeaders) {
            if (isHeld(header))
                continue;
            BodyPart bp = renderBand(header, new BodyPart());
            if (bp != null) {
                placeBodyPart(bp);
                m_Paginator.add(bp.getHeight());
            }
        }
    }

    public int getRepeatGroupHeadersHeight() {
        int height = 0;
        for (GroupHeader header : m_RepeatHeaders) {
            if (header.isVisible())
                height += header.getHeight();
        }
        return height;
    }

    /** @return true when the band is waiting to be placed, so it must not be repeated. */
    protected boolean isHeld(RawModelElement raw) {
        return false;
    }

    /** Renders a band into a new BodyPart, or gives null when it is absent or hidden. */
    public BodyPart renderBand(Chunk chunk) {
        return renderBand(chunk, new BodyPart());
    }

    /**
     * Renders the band's elements into the part, between its render scripts, and copies the band's
     * layout attributes: height, vertical alignment, keep-together, keep-with-next and the bottom
     * padding as the space after.
     * @return the part, or null when the band is absent, hidden or its render-if gives false.
     */
    public BodyPart renderBand(Chunk chunk, BodyPart bp) {
        if (chunk == null || !chunk.isVisible() || !BasicLogicalRenderer.beginRender(m_Context, chunk))
            return null;
        bp.setRaw(chunk);
        bp.setWidth(m_PageWidth - 2 * m_Margin);
        bp.setHeight(chunk.getHeight());
        bp.setVerticalAlign(chunk.getVerticalAlign());
        bp.setKeepTogether(chunk.isKeepTogether());
        bp.setSpaceAfter(chunk.getPaddingBottom());
        if (chunk instanceof Detail)
            bp.setKeepWithNext(((Detail) chunk).isKeepWithNext());
        else if (chunk instanceof GroupHeader)
            bp.setKeepWithNext(((GroupHeader) chunk).isKeepWithNext());
        else if (chunk instanceof GroupFooter)
            bp.setKeepWithNext(((GroupFooter) chunk).isKeepWithNext());
        else if (chunk instanceof SectionHeader)
            bp.setKeepWithNext(((SectionHeader) chunk).isKeepWithNext());

        m_Context.pushHolder(bp, 0, 0);
        try {
            for (int i = 0; i < chunk.getRawElementCount(); i++)
                BasicLogicalRenderer.renderElement(m_Context, chunk.getRawElement(i));
        } finally {
            m_Context.popHolder();
        }
        BasicLogicalRenderer.endRender(m_Context, chunk);
        return bp;
    }

    /** Next page number, new page, its header. */
    protected void startPage() {
        m_Context.setPageNumber(m_Context.getPageNumber() + 1);
        m_Paginator.newPage();
        m_FlowY = 0;
        m_Page = new LogicalPage(m_Context.getPageNumber(), m_PageWidth, m_PageHeight);

        PageHeader header = new PageHeader();
        if (m_Section != null && m_Section.isShowPageHeader())
            renderBand(m_Section.getPageHeader(), header);
        header.setLeft(m_Margin);
        header.setTop(m_Margin);
        header.setWidth(m_PageWidth - 2 * m_Margin);
        m_HeaderHeight = header.getHeight();
        m_Page.setPageHeader(header);
        m_Context.setPageHeader(header);
    }

    /** Renders the footer into the page and hands the page to the page listener. */
    protected void endPage() throws RenderException {
        if (m_Page == null)
            return;
        PageFooter footer = new PageFooter();
        if (m_Section != null && m_Section.isShowPageFooter())
            renderBand(m_Section.getPageFooter(), footer);
        footer.setLeft(m_Margin);
        footer.setTop(m_PageHeight - m_Margin - m_FooterHeight);
        footer.setWidth(m_PageWidth - 2 * m_Margin);
        m_Page.setPageFooter(footer);

        LogicalPage page = m_Page;
        m_Page = null;
        m_Context.getPageListener().page(page);
    }

    private static int bandHeight(Chunk chunk) {
        return chunk != null && chunk.isVisible() ? chunk.getHeight() : 0;
    }

    public static final int A4_WIDTH = 11906;
    public static final int A4_HEIGHT = 16838;
    public static final int DEFAULT_MARGIN = 720;

    protected final LogicalRenderContext m_Context;
    protected final Section m_Section;
    protected final Paginator m_Paginator;
    private final int m_PageWidth;
    private final int m_PageHeight;
    private final int m_Margin;
    private final int m_FooterHeight;
    private int m_HeaderHeight;
    private int m_FlowY;
    private LogicalPage m_Page;
    private final List<GroupHeader> m_RepeatHeaders = new ArrayList<>();

    private static final ElxLoggerJ m_Log = ElxLoggerJ.getLogger(StreamedSectionRenderer.class);
}
