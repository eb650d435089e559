package com.alvator.report2.raw.model;

/**
 * An element that runs a section of a report.
 */
public interface ISectionInvocation
{
}
