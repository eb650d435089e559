package com.alvator.report2.raw.model;

/**
 * An element with font and text properties.
 */
public interface ITextElement
{
}
