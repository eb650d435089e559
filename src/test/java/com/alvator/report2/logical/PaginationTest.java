/*
 * Drives PagedSectionRenderer through PagedLogicalRenderContext and collects the finished pages to
 * check placement: parts that fit, keepTogether, keepWithNext, vertical alignment, explicit page
 * breaks with a page count reset, and splitting of a tall part with repeated group headers. start
 * builds a fresh context and section, with a footer that leaves a body 1000 high, and pushes the
 * section as the scope. end closes the section, which flushes the last page, and pops the scope,
 * so start and end must bracket each run.
 */
package com.alvator.report2.logical;

import com.alvator.report2.engine.LogicalPage;
import com.alvator.report2.engine.PageListener;
import com.alvator.report2.logical.model.BodyPart;
import com.alvator.report2.logical.model.LogicalElement;
import com.alvator.report2.logical.model.PageBreak;
import com.alvator.report2.logical.model.Rectangle;
import com.alvator.report2.raw.model.GroupHeader;
import com.alvator.report2.raw.model.PageFooter;
import com.alvator.report2.raw.model.Section;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

/** A4 pages with 720 margins and a page footer that leaves a body of 1000. */
class PaginationTest {

    private final List<LogicalPage> pages = new ArrayList<>();
    private PagedLogicalRenderContext ctx;
    private PagedSectionRenderer section;

    private void start() {
        PageListener collector = new PageListener() {
            public void startDocument(LogicalRenderContext context) { }
            public void page(LogicalPage page) { pages.add(page); }
            public void endDocument() { }
        };
        ctx = new PagedLogicalRenderContext(collector, null);
        Section raw = new Section();
        PageFooter footer = new PageFooter();
        // A4_HEIGHT minus the top and bottom margins minus the footer leaves exactly 1000 for body
        // parts.
        footer.setHeight(StreamedSectionRenderer.A4_HEIGHT - 2 * StreamedSectionRenderer.DEFAULT_MARGIN - 1000);
        raw.setPageFooter(footer);
        raw.setShowPageFooter(true);
        section = new PagedSectionRenderer(ctx, raw);
        ctx.pushScope(section);
    }

    private void end() throws Exception {
        section.endSection();
        ctx.popScope();
    }

    /** A part with one box filling it. */
    private static BodyPart part(int height) {
        BodyPart bp = new BodyPart();
        bp.setHeight(height);
        Rectangle rect = new Rectangle();
        rect.setHeight(height);
        bp.addLogicalElement(rect);
        return bp;
    }

    private static LogicalElement child(BodyPart bp) {
        return bp.getLogicalElement(0);
    }

    @Test
    void partsThatFitFollowEachOther() throws Exception {
        start();
        ctx.addBodyPart(part(400));
        ctx.addBodyPart(part(300));
        end();
        assertEquals(1, pages.size());
        // The first part starts at the margin, 720; the second follows at 720 + 400 = 1120.
        assertEquals(720, pages.get(0).getBodyParts().get(0).getTop());
        assertEquals(1120, pages.get(0).getBodyParts().get(1).getTop());
    }

    @Test
    void keepTogetherMovesAPartToTheNextPage() throws Exception {
        start();
        // 700 + 400 exceeds the 1000 body, so the kept part starts page 2 instead of splitting.
        ctx.addBodyPart(part(700));
        BodyPart kept = part(400);
        kept.setKeepTogether(true);
        ctx.addBodyPart(kept);
        end();
        assertEquals(2, pages.size());
        assertSame(kept, pages.get(1).getBodyParts().get(0));
    }

    @Test
    void keepWithNextHoldsAPartBackWithTheNext() throws Exception {
        start();
        ctx.addBodyPart(part(500));
        BodyPart held = part(300);
        held.setKeepWithNext(true);
        ctx.addBodyPart(held);
        BodyPart next = part(300);
        ctx.addBodyPart(next);
        end();
        // 500 + 300 fits, but the held part needs its next with it, and 800 + 300 = 1100 does not
        // fit, so both move; on page 2, next follows at 720 + 300 = 1020.
        assertEquals(2, pages.size());
        assertEquals(List.of(held, next), pages.get(1).getBodyParts());
        assertEquals(1020, next.getTop());
    }

    @Test
    void verticalAlignTopCenterBottom() throws Exception {
        start();
        BodyPart top = part(200);
        ctx.addBodyPart(top);
        end();
        assertEquals(0, child(top).getTop());

        // pages is not cleared before this run, so the check below reads the last page.
        start();
        BodyPart center = part(200);
        center.setVerticalAlign("Center");
        ctx.addBodyPart(center);
        // the centred part takes the page down to its bottom, so a kept part of 500 moves on
        BodyPart next = part(500);
        next.setKeepTogether(true);
        ctx.addBodyPart(next);
        end();
        // The box is centred in the 1000 body at (1000 - 200) / 2 = 400, and the part grows to 400
        // + 200 = 600, leaving 400, too little for next.
        assertEquals(400, child(center).getTop());
        assertEquals(600, center.getHeight());
        assertSame(next, pages.get(pages.size() - 1).getBodyParts().get(0));

        pages.clear();
        start();
        BodyPart bottom = part(200);
        bottom.setVerticalAlign("Bottom");
        ctx.addBodyPart(bottom);
        end();
        // The box sits at 1000 - 200 = 800.
        assertEquals(800, child(bottom).getTop());
        assertEquals(2, pages.size());
    }

    @Test
    void explicitPageBreakWithAndWithoutPageCountReset() throws Exception {
        start();
        ctx.addBodyPart(withBreak(part(800), 300, true));
        ctx.addBodyPart(withBreak(part(400), 100, false));
        end();
        // The first part breaks at 300 and resets the count; the 500 left of it plus 100 of the
        // second part fill page 2, numbered 1; page 3 takes the rest and is numbered 2.
        assertEquals(3, pages.size());
        assertEquals(300, pages.get(0).getBodyParts().get(0).getHeight());
        assertEquals(500, pages.get(1).getBodyParts().get(0).getHeight());
        assertEquals(List.of(1, 1, 2), List.of(pages.get(0).getPageNumber(),
                pages.get(1).getPageNumber(), pages.get(2).getPageNumber()));
    }

    private static BodyPart withBreak(BodyPart bp, int top, boolean reset) {
        PageBreak pageBreak = new PageBreak();
        pageBreak.setTop(top);
        pageBreak.setResetPageCount(reset);
        bp.addLogicalElement(pageBreak);
        return bp;
    }

    @Test
    void greedySplitRepeatsGroupHeaders() throws Exception {
        start();
        GroupHeader header = new GroupHeader();
        header.setRepeatSection(true);
        header.setVisible(true);
        header.setHeight(200);
        header.setVerticalAlign("Top");
        header.setKeepTogether(false);
        header.setKeepWithNext(false);
        header.setPaddingBottom(0);
        section.startGroup(header);
        ctx.addBodyPart(part(2500));
        end();
        // The 2500 part fills page 1 with 1000; pages 2 and 3 each start with the 200 header,
        // leaving 800 and then 700 for the rest.
        assertEquals(3, pages.size());
        assertEquals(1000, pages.get(0).getBodyParts().get(0).getHeight());
        for (LogicalPage page : pages.subList(1, 3))
            assertSame(header, page.getBodyParts().get(0).getRaw());
        assertEquals(800, pages.get(1).getBodyParts().get(1).getHeight());
        assertEquals(700, pages.get(2).getBodyParts().get(1).getHeight());
    }
}
