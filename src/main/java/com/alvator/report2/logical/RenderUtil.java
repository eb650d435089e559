package com.alvator.report2.logical;

import com.alvator.report2.logical.model.LogicalElement;
import com.alvator.report2.logical.model.Rectangle;

/** Box measures of logical elements; only a Rectangle has padding and border. */
public final class RenderUtil {

    private RenderUtil() {
    }

    public static int getPaddingTop(Object element) {
        return element instanceof Rectangle ? ((Rectangle) element).getPaddingTop() : 0;
    }

    public static int getPaddingBottom(Object element) {
        return element instanceof Rectangle ? ((Rectangle) element).getPaddingBottom() : 0;
    }

    public static int getBorderTop(Object element) {
        if (element instanceof Rectangle) {
            Rectangle rect = (Rectangle) element;
            if (rect.isBorderTop() && rect.hasBorder())
                return rect.getBorderWidth();
        }
        return 0;
    }

    public static int getBorderBottom(Object element) {
        if (element instanceof Rectangle) {
            Rectangle rect = (Rectangle) element;
            if (rect.isBorderBottom() && rect.hasBorder())
                return rect.getBorderWidth();
        }
        return 0;
    }

    /**
     * Sets the rectangle's height to fit its children: the lowest child bottom less the
     * rectangle's top, plus its bottom padding and border.
     */
    public static void growShrinkRectangle(Rectangle rect) {
        int bottom = rect.getTop() + getBorderTop(rect) + getPaddingTop(rect);
        for (LogicalElement child : rect.getLogicalElementList()) {
            bottom = Math.max(bottom, child.getTop() + child.getHeight());
        }
        rect.setHeight(bottom - rect.getTop() + getPaddingBottom(rect) + getBorderBottom(rect));
    }
}
