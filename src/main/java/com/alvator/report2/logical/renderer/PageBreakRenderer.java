package com.alvator.report2.logical.renderer;

import com.alvator.report2.logical.LogicalRenderContext;
import com.alvator.report2.logical.model.BodyPart;
import com.alvator.report2.logical.model.PageBreak;
import com.alvator.report2.raw.model.RawModelElement;

/**
 * Renders a page break into the BodyPart itself (not into a nested box), at its position, so that
 * pagination finds it.
 */
public class PageBreakRenderer extends BasicLogicalRenderer {

    @Override
    public void render(LogicalRenderContext context, RawModelElement element) {
        com.alvator.report2.raw.model.PageBreak raw = (com.alvator.report2.raw.model.PageBreak) element;
        BodyPart bp = context.getBodyPart();
        if (bp == null)
            return;
        PageBreak pageBreak = new PageBreak();
        pageBreak.setRaw(raw);
        pageBreak.setTop(context.getOriginY() + raw.getTop());
        pageBreak.setResetPageCount(raw.isResetPageCount());
        bp.addLogicalElement(pageBreak);
    }
}
