package com.alvator.js;

import java.util.List;

import org.mozilla.javascript.Scriptable;

/** Evaluates a script on this thread's engine inside the given scopes. */
public class ScriptManager {
    public ScriptManager(String name) {
        m_Name = name;
    }

    /**
     * Pushes the scopes in list order (the last is innermost), evaluates the script and pops them
     * again, also when the script fails.
     */
    @SuppressWarnings("rawtypes")
    public Object evaluate(List scopes, String scriptName, String src) throws ScriptException {
        JavaScriptEngine engine = JavaScriptEngine.getInstance();
        int pushed = 0;
        try {
            for (Object scope : scopes) {
                engine.pushScope((Scriptable) scope);
                pushed++;
            }
            return engine.evaluate(scriptName, src);
        } finally {
            for (; pushed > 0; pushed--) engine.popScope();
        }
    }

    private final String m_Name;
}
