package com.alvator.report2.logical.callback;

import com.alvator.report2.RenderException;
import com.alvator.report2.logical.LogicalRenderContext;
import com.alvator.report2.logical.model.LogicalElement;
import com.alvator.report2.logical.model.Rectangle;
import com.alvator.report2.logical.renderer.BasicLogicalRenderer;
import com.alvator.report2.raw.model.CallbackElement;

/**
 * Renders the content of a report's <code>callback</code> element for one kind of callback
 * (the element's type, e.g. "HTML" or "RTF").
 */
public abstract class Callback {

    public abstract void render(LogicalRenderContext context, CallbackElement element) throws RenderException;

    /**
     * Adds the element's box to the context with the content inside it, inset by the
     * element's border and padding.
     */
    protected void addBoxed(LogicalRenderContext context, CallbackElement element, LogicalElement content) {
        s_Box.addBoxed(context, element, content);
    }

    private static class Box extends BasicLogicalRenderer {
        void addBoxed(LogicalRenderContext context, CallbackElement element, LogicalElement content) {
            Rectangle rect = buildRect(element);
            content.setRaw(element);
            insetBorder(element, content);
            rect.addLogicalElement(content);
            context.addElement(rect);
        }
    }

    private static final Box s_Box = new Box();
}
