package com.alvator.report2.logical;

import com.alvator.arch.ElxLoggerJ;
import com.alvator.report2.RenderException;
import com.alvator.report2.engine.PageListener;
import com.alvator.report2.engine.Result;
import com.alvator.report2.logical.model.BodyPart;
import com.alvator.report2.logical.model.ILogicalElementHolder;
import com.alvator.report2.logical.model.LogicalElement;
import com.alvator.report2.logical.model.PageHeader;
import com.alvator.report2.logical.renderer.FieldRenderer;
import com.alvator.report2.raw.model.GroupHeader;
import com.alvator.report2.raw.model.RawModelElement;
import com.alvator.report2.raw.model.TOCElementHolder;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * State of one render: the page listener, the stack of section renderers, the stack of
 * logical holders that rendered elements go into, the page number, the current data record and the
 * report parameters.
 */
public class LogicalRenderContext {

    public LogicalRenderContext(PageListener pl, Result result) {
        m_PageListener = pl;
    }

    public PageListener getPageListener() {
        return m_PageListener;
    }

    public void startReport() throws RenderException {
        m_PageListener.startDocument(this);
    }

    public void endReport() throws RenderException {
        m_PageListener.endDocument();
    }

    /** Makes the renderer the current section scope and starts its first page. */
    public void pushScope(StreamedSectionRenderer scopeRenderer) {
        if (m_SectionRenderer != null)
            m_Scopes.push(m_SectionRenderer);
        m_SectionRenderer = scopeRenderer;
        scopeRenderer.startSection();
    }

    /** Returns to the enclosing section renderer, or to none. */
    public void popScope() {
        m_SectionRenderer = m_Scopes.isEmpty() ? null : m_Scopes.pop();
    }

    public void setPageHeader(PageHeader header) {
        m_PageHeader = header;
    }

    public PageHeader getPageHeader() {
        return m_PageHeader;
    }

    /** Places the body part in the flow of the current section. */
    public BodyPart addBodyPart(BodyPart bp) {
        try {
            doAddBodyPart(bp);
        } catch (RenderException re) {
            m_Log.error("Can't add " + bp.getTagName() + " : " + re, re);
        }
        m_RawToLogical.put(bp.getRaw(), bp);
        return bp;
    }

    protected void pageBreak(boolean resetPageCount) throws RenderException {
        m_SectionRenderer.pageBreak(resetPageCount);
    }

    protected void ensureHeightAvailable(int height) {
        m_SectionRenderer.ensureHeightAvailable(height);
    }

    /**
     * Places the part at the current flow position of the section's page, and records a table of
     * contents entry for a band that asks for one (not again for the lower part of a split).
     */
    protected void doAddBodyPart(BodyPart bp) throws RenderException {
        m_SectionRenderer.placeBodyPart(bp);

        RawModelElement raw = bp.getRaw();
        if (raw instanceof TOCElementHolder
        && ((TOCElementHolder) raw).isTableOfContents()
        && !"Below".equals(bp.getSplit())) {
            Object value = FieldRenderer.getValue(this, ((TOCElementHolder) raw).getControlSource());
            if (value != null) {
                int level = 1;
                if (raw instanceof GroupHeader && ((GroupHeader) raw).getSection() != null) {
                    GroupHeader gh = (GroupHeader) raw;
                    level = gh.getSection().indexOfGroup(gh.getGroup()) + 2;
                }
                m_SectionRenderer.addTOCEntry(level, value.toString());
            }
        }
    }

    /**
     * Adds the element to the holder being filled. The element and its children come positioned
     * relative to their raw parent; they are moved by the holder's origin.
     */
    public void addElement(LogicalElement element) {
        Frame frame = m_Holders.peek();
        move(element, frame.x, frame.y);
        frame.holder.addLogicalElement(element);
    }

    private static void move(LogicalElement element, int dx, int dy) {
        element.setLeft(element.getLeft() + dx);
        element.setTop(element.getTop() + dy);
        if (element instanceof ILogicalElementHolder) {
            for (LogicalElement child : ((ILogicalElementHolder) element).getLogicalElementList())
                move(child, dx, dy);
        }
    }

    /**
     * Makes the holder the one that rendered elements go into; elements added to it are moved by
     * the origin, so that every top is measured from the BodyPart.
     */
    public void pushHolder(ILogicalElementHolder holder, int originX, int originY) {
        m_Holders.push(new Frame(holder, originX, originY));
    }

    public void popHolder() {
        m_Holders.pop();
    }

    public int getOriginY() {
        return m_Holders.isEmpty() ? 0 : m_Holders.peek().y;
    }

    /** @return the BodyPart being rendered (the outermost holder), or null. */
    public BodyPart getBodyPart() {
        return m_Holders.isEmpty() ? null : (BodyPart) m_Holders.peekLast().holder;
    }

    public int getPageNumber() {
        return m_PageNumber;
    }

    public void setPageNumber(int pageNumber) {
        m_PageNumber = pageNumber;
    }

    /** @return the current data record as column name to value, or null. */
    public Map<String, Object> getCurrentRecord() {
        return m_CurrentRecord;
    }

    public void setCurrentRecord(Map<String, Object> record) {
        m_CurrentRecord = record;
    }

    public Map<String, String> getParameters() {
        return m_Parameters;
    }

    public void setParameters(Map<String, String> parameters) {
        m_Parameters = parameters;
    }

    private static class Frame {
        Frame(ILogicalElementHolder holder, int x, int y) {
            this.holder = holder;
            this.x = x;
            this.y = y;
        }

        final ILogicalElementHolder holder;
        final int x;
        final int y;
    }

    /**
     * Stands for the page count of the page's page-count segment, known only when the segment
     * ends: "pages" in scripts and ${pages} give it, and the page writer shows the count there.
     */
    public static final String PAGE_TOTAL = "\u0000pages\u0000";

    /** The current section renderer. */
    protected StreamedSectionRenderer m_SectionRenderer;

    /** The logical element last made from a raw element. */
    protected Map<RawModelElement, LogicalElement> m_RawToLogical = new IdentityHashMap<>();

    private final PageListener m_PageListener;
    private final Deque<StreamedSectionRenderer> m_Scopes = new ArrayDeque<>();
    private final Deque<Frame> m_Holders = new ArrayDeque<>();
    private PageHeader m_PageHeader;
    private int m_PageNumber;
    private Map<String, Object> m_CurrentRecord;
    private Map<String, String> m_Parameters = Collections.emptyMap();

    private static final ElxLoggerJ m_Log = ElxLoggerJ.getLogger(LogicalRenderContext.class);
}
