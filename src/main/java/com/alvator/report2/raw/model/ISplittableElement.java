package com.alvator.report2.raw.model;

/**
 * An element that can be split across pages.
 */
public interface ISplittableElement
{
}
