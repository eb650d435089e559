package com.alvator.report2.raw.model;

/**
 * A band of a section (header, footer, detail...).
 */
public interface IChunk
{
}
