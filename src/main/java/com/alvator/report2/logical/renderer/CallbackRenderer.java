package com.alvator.report2.logical.renderer;

import com.alvator.report2.IRmlCallbackFactory;
import com.alvator.report2.RenderContainer;
import com.alvator.report2.RmlCallbackFactory;
import com.alvator.report2.logical.LogicalRenderContext;
import com.alvator.report2.logical.callback.Callback;
import com.alvator.report2.raw.model.CallbackElement;
import com.alvator.report2.raw.model.RawModelElement;

/**
 * Renders a <code>callback</code> element through the callback of its type, as the render's
 * callback factory gives it; a type without a callback renders as the element's box.
 */
public class CallbackRenderer extends BasicLogicalRenderer {

    @Override
    public void render(LogicalRenderContext context, RawModelElement element) {
        CallbackElement raw = (CallbackElement) element;
        if (!raw.isVisible())
            return;
        IRmlCallbackFactory factory = RenderContainer.getOrNull(IRmlCallbackFactory.class);
        Callback callback = factory != null ? factory.getCallback(raw.getType())
                                            : RmlCallbackFactory.getCallback(raw.getType());
        if (callback == null) {
            super.render(context, element);
            return;
        }
        try {
            callback.render(context, raw);
        } catch (Exception ex) {
            getLog().error("Can't render callback " + raw.getType() + ": " + ex, ex);
        }
    }
}
