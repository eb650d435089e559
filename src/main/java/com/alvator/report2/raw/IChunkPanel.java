package com.alvator.report2.raw;

/**
 * The designer panel that shows a chunk.
 */
public interface IChunkPanel
{
    void repaintBody ();
}
