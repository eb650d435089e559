package com.alvator.report2.raw.model;

/**
 * An element whose value is formatted by a format.
 */
public interface IFormatHolder
{
}
