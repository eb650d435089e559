package com.alvator.arch;

/**
 * Reports errors that the caller does not let through.
 */
public class ElixirExt
{
    private static final ElxLoggerJ m_Log = ElxLoggerJ.getLogger(ElixirExt.class);

    public static void error(String msg, Throwable t)
    {
        m_Log.error(msg, t);
    }
}
