package com.alvator.report2.raw.model;

/**
 * An element that keeps the image it loaded.
 */
public interface ICachedImageHolder
{
}
