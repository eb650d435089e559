package com.alvator.js;

import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.WrappedException;
import org.mozilla.javascript.Wrapper;

/**
 * A failure while compiling or running a script. The cause is the Java exception that the script
 * raised when there is one (taken out of Rhino's WrappedException, or out of a JavaScriptException
 * that throws a Java object), so callers can catch their own exceptions by getCause().
 */
public class ScriptException extends Exception {
    private static final long serialVersionUID = 1L;

    public ScriptException(String msg, Throwable cause) {
        super(message(msg, unwrap(cause)), unwrap(cause));
    }

    private static String message(String msg, Throwable cause) {
        return (cause == null || cause.getMessage() == null) ? msg : msg + ": " + cause.getMessage();
    }

    private static Throwable unwrap(Throwable cause) {
        if (cause instanceof WrappedException) {
            return ((WrappedException) cause).getWrappedException();
        }
        if (cause instanceof JavaScriptException) {
            Object value = ((JavaScriptException) cause).getValue();
            if (value instanceof Wrapper) value = ((Wrapper) value).unwrap();
            if (value instanceof Throwable) return (Throwable) value;
        }
        return cause;
    }
}
