package com.alvator.report2.logical;

import com.alvator.report2.RenderException;
import com.alvator.report2.logical.model.BodyPart;
import com.alvator.report2.raw.model.RawModelElement;
import com.alvator.report2.raw.model.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Section renderer for PagedLogicalRenderContext: it also holds back keep-with-next parts until
 * the following part is paginated, so they go to a new page together when needed.
 */
public class PagedSectionRenderer extends StreamedSectionRenderer {

    public PagedSectionRenderer(PagedLogicalRenderContext context, Section section) {
        super(context, section);
    }

    void addKeepWithNext(BodyPart bp) {
        m_KeepWithNext.add(bp);
    }

    /**
     * Paginates the held parts. When they and the following part of the given height do not fit
     * on this page but would fit on a fresh one, the page is broken first.
     */
    void flushKeepWithNext(int height) throws RenderException {
        if (m_KeepWithNext.isEmpty())
            return;
        // Cleared first: paginating a held part comes back here.
        List<BodyPart> held = new ArrayList<>(m_KeepWithNext);
        m_KeepWithNext.clear();

        PagedLogicalRenderContext context = (PagedLogicalRenderContext) m_Context;
        int total = height;
        for (BodyPart bp : held)
            total += bp.getHeight();
        // While the held parts are placed, a repeating group header among them is not repeated.
        m_Held = held;
        try {
            if (!m_Paginator.canFit(total)
            && !m_Paginator.isAtTop()
            && total <= context.availableHeightOnNextPage()) {
                pageBreak(false);
                renderRepeatGroupHeaders();
            }
            for (BodyPart bp : held)
                context.paginate(bp);
        } finally {
            m_Held = Collections.emptyList();
        }
    }

    /** Places the held parts, then ends the last page. */
    @Override
    public void endSection() throws RenderException {
        flushKeepWithNext(0);
        super.endSection();
    }

    @Override
    protected boolean isHeld(RawModelElement raw) {
        for (BodyPart bp : m_Held) {
            if (bp.getRaw() == raw)
                return true;
        }
        return false;
    }

    private final List<BodyPart> m_KeepWithNext = new ArrayList<>();
    private List<BodyPart> m_Held = Collections.emptyList();
}
