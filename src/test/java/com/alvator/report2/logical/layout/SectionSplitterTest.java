/*
 * Splits a body part at 500 across a padded table-body box holding three texts, and checks both
 * halves: what goes above and below, and how the lower box is moved and padded.
 */
package com.alvator.report2.logical.layout;

import com.alvator.report2.logical.model.BodyPart;
import com.alvator.report2.logical.model.Rectangle;
import com.alvator.report2.logical.model.Text;
import com.alvator.report2.raw.model.TableBody;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SectionSplitterTest {

    /**
     * Each text is 200 high, so the one at 400 spans the split at 500.
     */
    private static Text text(int top) {
        Text text = new Text();
        text.setTop(top);
        text.setHeight(200);
        return text;
    }

    /** A table body box (padding 20) with a text above, one across and one below the split at 500. */
    @Test
    void splitsNestedBoxes() throws Exception {
        BodyPart bp = new BodyPart();
        bp.setHeight(1000);
        Rectangle box = new Rectangle();
        box.setRaw(new TableBody());
        box.setTop(100);
        box.setHeight(800);
        box.setPaddingTop(20);
        box.setPaddingBottom(20);
        box.addLogicalElement(text(120));
        box.addLogicalElement(text(400));
        box.addLogicalElement(text(650));
        bp.addLogicalElement(box);

        SectionSplitter splitter = new SectionSplitter(bp, 500, false);

        BodyPart above = splitter.getAbove();
        Rectangle boxAbove = (Rectangle) above.getLogicalElement(0);
        assertEquals(500, above.getHeight());
        assertEquals(1, boxAbove.getLogicalElementCount());
        // Only the text at 120 stays above, ending at 320; its 20 of bottom padding ends the box
        // at 340, which is 240 below the box top of 100.
        assertEquals(240, boxAbove.getHeight());

        // The text across the split starts the part below; the box keeps its top padding above it.
        BodyPart below = splitter.getBelow();
        Rectangle boxBelow = (Rectangle) below.getLogicalElement(0);
        // Below shifts everything up by 380, the crossing text's 400 less the 20 of top padding:
        // the text at 650 moves to 270, the box bottom at 900 to 520 and the part end at 1000 to
        // 620.
        assertEquals(620, below.getHeight());
        assertEquals(0, boxBelow.getTop());
        assertEquals(520, boxBelow.getHeight());
        assertEquals(20, boxBelow.getLogicalElement(0).getTop());
        assertEquals(270, boxBelow.getLogicalElement(1).getTop());
        assertEquals("Below", boxBelow.getSplit());
    }
}
