package com.alvator.report2.logical.renderer;

import com.alvator.arch.ElxLoggerJ;
import com.alvator.report2.IRenderFactory;
import com.alvator.report2.RenderContainer;
import com.alvator.report2.logical.LogicalRenderContext;
import com.alvator.report2.logical.model.LogicalElement;
import com.alvator.report2.logical.model.Rectangle;
import com.alvator.report2.raw.model.Box;
import com.alvator.report2.raw.model.IRawElementHolder;
import com.alvator.report2.raw.model.IRenderScriptHolder;
import com.alvator.report2.raw.model.RawElement;
import com.alvator.report2.raw.model.RawElementHolder;
import com.alvator.report2.raw.model.RawModelElement;
import com.alvator.report2.raw.model.Script;
import com.alvator.report2.raw.model.Table;
import com.alvator.report2.raw.model.TextElement;

/**
 * Renders an element as its box (border, background, padding), with its children inside. Positions
 * are relative to the raw parent; the context moves them into place when the box is added.
 */
public class BasicLogicalRenderer implements ILogicalRenderer {

    /** Renders the raw element with the renderer the render's factory gives for its tag, or as its box. */
    public static void renderElement(LogicalRenderContext context, RawModelElement element) {
        // An absent part (a table without header or footer) is skipped.
        if (element == null || !beginRender(context, element))
            return;
        ILogicalRenderer renderer = RenderContainer.get(IRenderFactory.class).getLogicalRenderer(element.getTagName());
        if (renderer == null)
            renderer = BASIC;
        renderer.render(context, element);
        endRender(context, element);
    }

    /**
     * Runs the holder's render-if script and, unless it gives false, its on-render-begin script.
     * @return false when the holder is left out.
     */
    public static boolean beginRender(LogicalRenderContext context, IRenderScriptHolder holder) {
        if (Boolean.FALSE.equals(runScript(context, holder.getRenderIf())))
            return false;
        runScript(context, holder.getOnRenderBegin());
        return true;
    }

    /** Runs the holder's on-render-end script. */
    public static void endRender(LogicalRenderContext context, IRenderScriptHolder holder) {
        runScript(context, holder.getOnRenderEnd());
    }

    private static Object runScript(LogicalRenderContext context, Script script) {
        return Script.isEmpty(script) ? null : FieldRenderer.evaluate(context, script.getTagName(), script.getText());
    }

    public void render(LogicalRenderContext context, RawModelElement element) {
        if (!isVisible(element))
            return;
        Rectangle rect = buildRect(element);
        context.addElement(rect);
        if (element instanceof IRawElementHolder) {
            IRawElementHolder holder = (IRawElementHolder) element;
            context.pushHolder(rect, rect.getLeft(), rect.getTop());
            try {
                for (int i = 0; i < holder.getRawElementCount(); i++)
                    renderElement(context, holder.getRawElement(i));
            } finally {
                context.popHolder();
            }
        }
    }

    /** @return a rectangle with the element's bounds, and its border and background if it has them. */
    protected Rectangle buildRect(RawModelElement raw) {
        Rectangle rect = new Rectangle();
        rect.setRaw(raw);
        rect.setLeft(raw.getLeft());
        rect.setTop(raw.getTop());
        rect.setWidth(raw.getWidth());
        rect.setHeight(raw.getHeight());
        rect.setKeepTogether(isKeepTogether(raw));
        if (raw instanceof RawElement) {
            RawElement el = (RawElement) raw;
            rect.setPaddingLeft(el.getPaddingLeft());
            rect.setPaddingRight(el.getPaddingRight());
            rect.setPaddingTop(el.getPaddingTop());
            rect.setPaddingBottom(el.getPaddingBottom());
            rect.setBorderWidth(el.getBorderWidth());
            rect.setBorderStyle(el.getBorderStyle());
            rect.setBorderColor(el.getBorderColor());
            rect.setBorderLeft(el.isBorderLeft());
            rect.setBorderRight(el.isBorderRight());
            rect.setBorderTop(el.isBorderTop());
            rect.setBorderBottom(el.isBorderBottom());
            rect.setBorderRadius(el.getBorderRadius());
            rect.setBackgroundColor(el.getBackgroundColor());
        }
        return rect;
    }

    /** Places the child inside the element's border and padding. */
    protected void insetBorder(RawElement raw, LogicalElement child) {
        int left = raw.getLeftMargin();
        int top = raw.getTopMargin();
        child.setLeft(raw.getLeft() + left);
        child.setTop(raw.getTop() + top);
        child.setWidth(Math.max(0, raw.getWidth() - left - raw.getRightMargin()));
        child.setHeight(Math.max(0, raw.getHeight() - top - raw.getBottomMargin()));
    }

    protected ElxLoggerJ getLog() {
        return m_Log;
    }

    private static boolean isVisible(RawModelElement raw) {
        if (raw instanceof RawElement)
            return ((RawElement) raw).isVisible();
        if (raw instanceof RawElementHolder)
            return ((RawElementHolder) raw).isVisible();
        if (raw instanceof Box)
            return ((Box) raw).isVisible();
        return true;
    }

    private static boolean isKeepTogether(RawModelElement raw) {
        if (raw instanceof TextElement)
            return ((TextElement) raw).isKeepTogether();
        if (raw instanceof Table)
            return ((Table) raw).isKeepTogether();
        if (raw instanceof RawElementHolder)
            return ((RawElementHolder) raw).isKeepTogether();
        if (raw instanceof Box)
            return ((Box) raw).isKeepTogether();
        return false;
    }

    private static final BasicLogicalRenderer BASIC = new BasicLogicalRenderer();
    private static final ElxLoggerJ m_Log = ElxLoggerJ.getLogger(BasicLogicalRenderer.class);
}
