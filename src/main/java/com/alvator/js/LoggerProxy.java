/*
 * Forwards each script log call, at the same level and with the message unchanged, to the
 * ElxLoggerJ given at construction.
 */
package com.alvator.js;

import com.alvator.arch.ElxLoggerJ;

/** Passes the script log calls on to an engine logger. */
public class LoggerProxy implements ILogger {
    public LoggerProxy(ElxLoggerJ logger) {
        m_Logger = logger;
    }

    public void debug(String msg) {
        m_Logger.debug(msg);
    }

    public void info(String msg) {
        m_Logger.info(msg);
    }

    public void warn(String msg) {
        m_Logger.warn(msg);
    }

    public void error(String msg) {
        m_Logger.error(msg);
    }

    private final ElxLoggerJ m_Logger;
}
