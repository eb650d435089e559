package com.alvator.report2.raw.model;

/**
 * An element with render-if, on-render-begin and on-render-end scripts.
 */
public interface IRenderScriptHolder
{
    Script getRenderIf ();

    void setRenderIf (Script script);

    Script getOnRenderBegin ();

    void setOnRenderBegin (Script script);

    Script getOnRenderEnd ();

    void setOnRenderEnd (Script script);
}
