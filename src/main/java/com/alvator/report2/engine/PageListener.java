package com.alvator.report2.engine;

import com.alvator.report2.RenderException;
import com.alvator.report2.logical.LogicalRenderContext;

/** Receives the laid-out pages of a report, in order. */
public interface PageListener {
    void startDocument(LogicalRenderContext context) throws RenderException;

    void page(LogicalPage page) throws RenderException;

    /** A laid-out page that is not passed on (a page filter left it out); nothing by default. */
    default void pageLeftOut(LogicalPage page) throws RenderException {
    }

    void endDocument() throws RenderException;
}
