/*
 * Rhino error reporter that logs warnings and turns errors into EvaluatorExceptions.
 */
package com.alvator.js;

import com.alvator.arch.ElxLoggerJ;

import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;

/** Logs script warnings; errors stop the script with an EvaluatorException. */
public class ErrorHandler implements ErrorReporter {
    public ErrorHandler() {
    }

    @Override
    public void warning(String message, String sourceName, int line, String lineSource, int lineOffset) {
        m_Log.warn(sourceName + ":" + line + ": " + message);
    }

    @Override
    public void error(String message, String sourceName, int line, String lineSource, int lineOffset) {
        // Throws instead of returning, and goes through runtimeError so both paths build the same
        // exception.
        throw runtimeError(message, sourceName, line, lineSource, lineOffset);
    }

    @Override
    public EvaluatorException runtimeError(String message, String sourceName, int line, String lineSource,
            int lineOffset) {
        // Only builds the exception; the caller decides whether to throw it.
        return new EvaluatorException(message, sourceName, line, lineSource, lineOffset);
    }

    private static final ElxLoggerJ m_Log = ElxLoggerJ.getLogger(ErrorHandler.class);
}
