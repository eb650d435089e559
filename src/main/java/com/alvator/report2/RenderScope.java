package com.alvator.report2;

import com.alvator.arch.MimeType;

/** The RenderContainer of one render: a pipeline registers the render's components in it. */
public class RenderScope extends RenderContainer {

    public RenderScope(MimeType format) {
        super(format);
    }

    public <T> void register(Class<T> clazz, T component) {
        getContainer().register(clazz, component);
    }
}
