package com.alvator.report2.logical.renderer;

import com.alvator.report2.logical.LogicalRenderContext;
import com.alvator.report2.raw.model.RawModelElement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Turns a raw element into logical elements added to the context. */
public interface ILogicalRenderer {

    void render(LogicalRenderContext context, RawModelElement element);

    /** @return the renderer for the raw element tag, or null when the tag has none of its own. */
    static ILogicalRenderer getJ(String tagName) {
        return tagName == null ? null : RENDERERS.get(tagName);
    }

    /** Renderers by raw element tag. */
    Map<String, ILogicalRenderer> RENDERERS = new ConcurrentHashMap<>(Map.of(
        "field", new FieldRenderer(),
        "page-break", new PageBreakRenderer(),
        "image", new ImageRenderer(),
        "callback", new CallbackRenderer()));
}
