/*
 * Gives the engine's code a logger over java.util.logging: it wraps a named Logger and maps error,
 * warn, info and debug onto the SEVERE, WARNING, INFO and FINE levels. A class's logger is named
 * after its fully qualified class name.
 */
package com.alvator.arch;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The engine's logger, written over java.util.logging.
 */
public class ElxLoggerJ
{
    private final Logger m_Logger;

    private ElxLoggerJ(Logger logger)
    {
        m_Logger = logger;
    }

    public static ElxLoggerJ getLogger(Class<?> cls)
    {
        return getLogger(cls.getName());
    }

    public static ElxLoggerJ getLogger(String name)
    {
        // Logger.getLogger returns the same Logger for the same name, so wrappers made for one
        // name share its level and handlers.
        return new ElxLoggerJ(Logger.getLogger(name));
    }

    public void error(String msg)
    {
        m_Logger.log(Level.SEVERE, msg);
    }

    public void error(String msg, Throwable t)
    {
        m_Logger.log(Level.SEVERE, msg, t);
    }

    public void warn(String msg)
    {
        m_Logger.log(Level.WARNING, msg);
    }

    public void warn(String msg, Throwable t)
    {
        m_Logger.log(Level.WARNING, msg, t);
    }

    public void info(String msg)
    {
        m_Logger.log(Level.INFO, msg);
    }

    public void debug(String msg)
    {
        m_Logger.log(Level.FINE, msg);
    }

    /**
     * Debug messages go out at FINE, so this tells callers whether building a debug message is
     * worth the cost.
     */
    public boolean isDebugEnabled()
    {
        return m_Logger.isLoggable(Level.FINE);
    }
}
