package com.alvator.report2.logical.callback;

import com.alvator.report2.RenderException;
import com.alvator.report2.logical.LogicalRenderContext;
import com.alvator.report2.logical.model.HtmlFragment;
import com.alvator.report2.raw.model.CallbackElement;

/** The "HTML" callback: the element's text is markup, placed in the element's box as it is. */
public class HTMLCallback extends Callback {

    @Override
    public void render(LogicalRenderContext context, CallbackElement element) throws RenderException {
        HtmlFragment fragment = new HtmlFragment();
        fragment.setHtml(getMarkup(element));
        addBoxed(context, element, fragment);
    }

    protected String getMarkup(CallbackElement element) {
        return element.getText();
    }
}
