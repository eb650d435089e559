package com.alvator.js;

import com.alvator.arch.TerminateException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrappedException;
import org.mozilla.javascript.Wrapper;

/**
 * A script compiled once by {@link JavaScriptEngine#compile} and run as often as needed, on the
 * thread of the engine that compiled it.
 */
public class CompiledScript {
    public CompiledScript(Context cx, Script script) {
        m_Context = cx;
        m_Script = script;
    }

    /** Runs the script in the given scope; wrapped Java results are unwrapped. */
    public Object eval(Scriptable scope) throws ScriptException {
        try {
            Object result = m_Script.exec(m_Context, scope);
            if (result instanceof Wrapper) return ((Wrapper) result).unwrap();
            return result;
        } catch (WrappedException exc) {
            if (exc.getWrappedException() instanceof TerminateException) {
                throw (TerminateException) exc.getWrappedException();
            }
            throw new ScriptException("Eval error", exc);
        } catch (RhinoException exc) {
            throw new ScriptException("Eval error", exc);
        }
    }

    private final Context m_Context;
    private final Script m_Script;
}
