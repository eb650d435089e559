package com.alvator.js;

/** The log that scripts write to through the "Log" bean. */
public interface ILogger {
    void debug(String msg);

    void info(String msg);

    void warn(String msg);

    void error(String msg);
}
