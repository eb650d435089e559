package com.alvator.report2.logical;

import com.alvator.arch.ElxLoggerJ;
import com.alvator.arch.StringUtil;
import com.alvator.report2.RenderException;
import com.alvator.report2.engine.PageListener;
import com.alvator.report2.engine.Result;
import com.alvator.report2.engine.pl.FilterPageListener;
import com.alvator.report2.logical.layout.SectionSplitter;
import com.alvator.report2.logical.model.BodyPart;
import com.alvator.report2.logical.model.ILogicalElementHolder;
import com.alvator.report2.logical.model.LogicalElement;
import com.alvator.report2.logical.model.PageBreak;
import com.alvator.report2.logical.model.PageHeader;

import java.util.Iterator;

public class PagedLogicalRenderContext extends LogicalRenderContext {

    /**
     * Constructs a PagedLogicalRenderContext.
     * @param pl listener of low-level report elements
     * @param result the result; its "Result.Filter" feature, if set, filters the pages
     */
    public PagedLogicalRenderContext
            ( PageListener pl
            , Result result
            ) {
        // The page listener is wrapped before the superclass sees it, so every page passes through
        // the filter when one is set.
        super(getPL(pl, result), result);
    }

    private static PageListener getPL(PageListener pl, Result result) {
        if (result != null) {
            String specifiedFilter = result.getFeature("Result.Filter");
            if (StringUtil.notEmpty(specifiedFilter)) {
                try {
                    // A filter that cannot be parsed is logged and the unfiltered listener is used
                    // instead, so rendering still goes on.
                    pl = new FilterPageListener(pl, specifiedFilter);
                } catch (NumberFormatException nfe) {
                    m_Log.error("Can't parse page filter: " + nfe);
                }
            }
        }

        return pl;
    }

    /**
     * {@inheritDoc}
     * @see #ensureHeightAvailable
     * @see com.alvator.report2.logical.LogicalRenderContext#pushScope(com.alvator.report2.logical.StreamedSectionRenderer)
     */
    @Override
    public void pushScope(StreamedSectionRenderer scopeRenderer) {
        // The paginator is taken from the new scope before the superclass pushes it, so paginate2
        // always uses the innermost section's paginator.
        assert scopeRenderer instanceof PagedSectionRenderer;

        m_Paginator = scopeRenderer.getPaginator();
        super.pushScope(scopeRenderer);
    }

    /**
     * {@inheritDoc}
     *
     * @see com.alvator.report2.logical.LogicalRenderContext#popScope()
     */
    @Override
    public void popScope() {
        super.popScope();
        // After the pop the paginator follows the enclosing section renderer, or is cleared once
        // no section is left.
        if (m_SectionRenderer != null) {
            m_Paginator = m_SectionRenderer.getPaginator();
        } else {
            m_Paginator = null;
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see com.alvator.report2.logical.LogicalRenderContext#setPageHeader(com.alvator.report2.logical.model.PageHeader)
     */
    @Override
    public void setPageHeader(PageHeader header) {
        super.setPageHeader(header);
        // The header height is used up first, then the available height is reset so body parts see
        // only the space left under the header.
        m_Paginator.add(header.getHeight());
        m_Paginator.initAvailableHeight();
    }

    /**
     * Overridden to paginate the specified BodyPart in which consumption
     * of vertical space on a page is tracked and page breaks are inserted
     * as required based on BodyPart attributes and the current contents
     * of a page.  A BodyPart marked keep-with-next that is smaller than
     * the body height is held back by the section renderer until the
     * following BodyPart is paginated.
     *
     * @see com.alvator.report2.logical.LogicalRenderContext#addBodyPart(com.alvator.report2.logical.model.BodyPart)
     */
    @Override
    public BodyPart addBodyPart(BodyPart bp) {
        try {
            // Holding back only parts shorter than the body height keeps a part that could never
            // share a page from being held forever.
            if (bp.isKeepWithNext()
            && (bp.getHeight() < m_Paginator.getBodyHeight()))
                ((PagedSectionRenderer) m_SectionRenderer).addKeepWithNext(bp);
            else
                paginate(bp);
        } catch (RenderException re) {
            m_Log.error("Can't paginate " + bp.getTagName() + " : " + re, re);
        }

        // The map keeps only the latest raw-to-logical pair, so lookups work just for the part
        // added last.
        m_RawToLogical.clear();
        m_RawToLogical.put(bp.getRaw(), bp);
        return bp;
    }

    /**
     * {@inheritDoc}
     *
     * @see com.alvator.report2.logical.LogicalRenderContext#pageBreak(boolean)
     */
    @Override
    protected void pageBreak(boolean resetPageCount) throws RenderException {
        m_SectionRenderer.pageBreak(resetPageCount);
    }

    /** {@inheritDoc} */
    @Override
    protected void ensureHeightAvailable(int height) {
        m_SectionRenderer.ensureHeightAvailable(height);
    }

    /**
     * Paginate the specified BodyPart into the current section/report.
     *
     * @param bp BodyPart to paginate.
     * @throws RenderException
     */
    protected void paginate(BodyPart bp) throws RenderException {
        paginate2(0, bp);
    }

    /**
     * Paginates the specified BodyPart, splitting it recursively where it
     * contains an explicit page break or does not fit on the current page.
     *
     * @param depth current recursion depth.
     * @param bp BodyPart to paginate.
     * @throws RenderException
     */
    protected void paginate2(int depth, BodyPart bp) throws RenderException {
        // Each split or forced break recurses once; the limit stops a part that never shrinks from
        // recursing without end.
        if (depth > SectionSplitter.PartitionLimit)
            throw new RuntimeException("Body Partition depth limit "
                                     + SectionSplitter.PartitionLimit
                                     + " exceeded");

        int height = bp.getHeight();
        ((PagedSectionRenderer) m_SectionRenderer).flushKeepWithNext(height);
        boolean wasAtTop = m_Paginator.isAtTop();

        PageBreak pageBreak = getExplicitPageBreak(bp);
        if (pageBreak != null) {
            // The page break is removed before splitting so the part below cannot find it again
            // and recurse forever.
            bp.getLogicalElementList().remove(pageBreak);
            SectionSplitter splitter = new SectionSplitter(bp, pageBreak.getTop(), true);
            paginate2(depth + 1, splitter.getAbove());
            pageBreak(pageBreak.isResetPageCount());
            bp = splitter.getBelow();
            // Repeat-group headers are drawn only when something is left below the break.
            if (bp.getHeight() > 0)
                m_SectionRenderer.renderRepeatGroupHeaders();

            // Paginate resulting BodyPart.
            paginate2(depth + 1, bp);

        } else if (m_Paginator.canFit(height)) {

            String verticalAlign = bp.getVerticalAlign();
            if ("Top".equals(verticalAlign)) {
                doAddBodyPart(bp);
                m_Paginator.add(height);

                int spacing = bp.getSpaceAfter();
                if (spacing != 0) {
                    // When the spacing after a part does not fit, a page break is inserted instead
                    // of carrying the spacing to the next page.
                    if (m_Paginator.canFit(spacing))
                        m_Paginator.add(spacing);
                    else
                        pageBreak(false);
                }

            } else if ("Bottom".equals(verticalAlign)) {
                int availableHeight = m_Paginator.getAvailableHeight();
                // The gap above the part is counted first; with 500 available and a height of 120
                // the part moves down by 380 and fills the page, so a break follows.
                m_Paginator.add(availableHeight - height);

                shiftContents(bp, availableHeight - height);
                doAddBodyPart(bp);
                pageBreak(false);

            } else if ("Center".equals(verticalAlign)) {
                int availableHeight = m_Paginator.getAvailableHeight();
                // Half the free space goes above the part; with 500 available and a height of 120
                // it moves down by 190, the page counts 190 + 120 as used, and no spacing after is
                // added.
                int adjustment = (availableHeight - height) / 2;
                m_Paginator.add(adjustment);

                shiftContents(bp, adjustment);
                doAddBodyPart(bp);
                m_Paginator.add(height);

            } else {
                // Any element fits on page
                doAddBodyPart(bp);
                m_Paginator.add(height);

                // Account for Spacing before next element
                int spacing = bp.getSpaceAfter();
                if (spacing != 0) {
                    if (m_Paginator.canFit(spacing))
                        m_Paginator.add(spacing);
                    else
                        pageBreak(false);
                }
            }

        } else if (!wasAtTop
               &&  bp.isKeepTogether()
               &&  (height < availableHeightOnNextPage())) {
            // Does not fit - but should not be split
            // If bodypart is somewhere in the middle of the page (!wasAtTop)
            //      then insert a page break and process on the next page
            pageBreak(false);
            m_SectionRenderer.renderRepeatGroupHeaders();

            // Paginate resulting BodyPart.
            paginate2(depth + 1, bp);

        } else {
            // Greedy splitting is used when the part cannot fit even on a fresh page, so moving it
            // would not help.
            boolean greedy = height >= availableHeightOnNextPage();
            SectionSplitter splitter = new SectionSplitter(bp, m_Paginator.getAvailableHeight(), greedy);
            doAddBodyPart(splitter.getAbove());
            pageBreak(false);
            bp = splitter.getBelow();
            if (bp.getHeight() > 0)
                m_SectionRenderer.renderRepeatGroupHeaders();

            // Paginate resulting BodyPart.
            paginate2(depth + 1, bp);
        }
    }

    /**
     * Returns a PageBreak element appearing at the top-level of the
     * specified BodyPart or <code>null</code> if no such element can
     * be found.  This method is called when paginating a BodyPart to
     * determine if a page break must be inserted.
     *
     * @param bp BodyPart to search.
     * @return a PageBreak element appearing at the top-level of the
     *  specified BodyPart or <code>null</code>.
     */
    protected PageBreak getExplicitPageBreak(BodyPart bp) {
        for (Iterator it = bp.getLogicalElementIterator(); it.hasNext(); ) {
            LogicalElement le = (LogicalElement) it.next();
            if (le instanceof PageBreak)
                return (PageBreak) le;
        }

        return null;
    }

    /**
     * Recursively shifts logical elements within the specified logical
     * element holder by a fixed vertical offset.  This is used when vertically
     * aligning paginated contents on a page.
     *
     * @param holder ILogicalElementHolder containing vertical elements to shift.
     * @param yOffset the fixed vertical offset by which to shift logical elements.
     */
    protected void shiftContents(ILogicalElementHolder holder, int yOffset) {
        if (holder instanceof BodyPart) {

            BodyPart bp = (BodyPart) holder;
            // Only a BodyPart grows by the offset; nested holders just have their children moved.
            bp.setHeight(holder.getHeight() + yOffset);
        }

        for (Iterator it = holder.getLogicalElementIterator(); it.hasNext(); ) {
            LogicalElement le = (LogicalElement) it.next();
            le.setTop(le.getTop() + yOffset);

            if (le instanceof ILogicalElementHolder)
                shiftContents((ILogicalElementHolder) le, yOffset);
        }
    }

    /**
     * @return the height of this section's body
     *  less the height of any repeat-group headers that
     *  must follow a page break.
     */
    protected int availableHeightOnNextPage() {
        // Repeat-group headers are drawn after each page break, so their height is taken out of
        // the space left for the body.
        return m_Paginator.getBodyHeight() - m_SectionRenderer.getRepeatGroupHeadersHeight();
    }

    /** Paginator */
    protected IPaginator m_Paginator;

    /** Log */
    private static final ElxLoggerJ m_Log = ElxLoggerJ.getLogger(PagedLogicalRenderContext.class);

}
