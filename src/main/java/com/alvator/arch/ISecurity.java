package com.alvator.arch;

/** The security settings of a report. */
public interface ISecurity
{
}
