package com.alvator.arch;

/** Stops a script; it passes through the script engine unwrapped. */
public class TerminateException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public TerminateException()
    {
    }
}
