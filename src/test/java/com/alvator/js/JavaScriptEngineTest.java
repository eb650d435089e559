/*
 * Exercises JavaScriptEngine: beans declared from Java, scopes pushed and popped around script
 * definitions, and how failures surface. evaluate and call wrap script errors, syntax errors and
 * Java exceptions in ScriptException with the original as the cause, while execute lets an
 * EcmaError through and TerminateException passes unwrapped. Each test undeclares the beans it
 * declares.
 */
package com.alvator.js;

import static org.junit.jupiter.api.Assertions.*;

import com.alvator.arch.TerminateException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.EvaluatorException;

class JavaScriptEngineTest {
    private final JavaScriptEngine engine = JavaScriptEngine.getInstance();

    @Test
    void evaluatesExecutesCompilesAndCallsWithBeansAndScopes() throws Exception {
        List<Object> list = new ArrayList<>();
        engine.declareBean("list", list);
        engine.pushScope();
        engine.execute("s", "function add(x) { Log.info('adding ' + x); list.add(x); return list; }");
        // call runs add and returns the very list the bean wraps.
        assertSame(list, engine.call("add", "self", new Object[] { "a" }));
        // compile gives a script that is evaluated against the current scope; one add so far gives
        // a size of 1.
        assertEquals(1, ((Number) engine.compile("c", "list.size()").eval(engine.getScope())).intValue());
        engine.popScope();
        // add was defined in the pushed scope, so popping that scope removes the function.
        assertEquals("undefined", engine.evaluate("e", "typeof add"));
        // The sum comes back as a Java number equal to 3.0.
        assertEquals(3.0, ((Number) engine.evaluate("e", "1 + 2")).doubleValue());
        engine.undeclareBean("list");
    }

    @Test
    void terminateExceptionPassesThrough() {
        Runnable stop = () -> { throw new TerminateException(); };
        engine.declareBean("stop", stop);
        assertThrows(TerminateException.class, () -> engine.evaluate("t", "stop.run()"));
        engine.undeclareBean("stop");
    }

    @Test
    void scriptErrorsBecomeScriptExceptions() throws Exception {
        // A reference to an undefined name fails at run time with an EcmaError cause.
        ScriptException ex = assertThrows(ScriptException.class, () -> engine.evaluate("e", "nosuch.x"));
        assertInstanceOf(EcmaError.class, ex.getCause());
        // An incomplete expression fails at compile time with an EvaluatorException cause.
        ex = assertThrows(ScriptException.class, () -> engine.evaluate("e", "1 +"));
        assertInstanceOf(EvaluatorException.class, ex.getCause());
        // execute does not wrap: the EcmaError escapes with the name passed to execute as its
        // source name.
        assertEquals("named", assertThrows(EcmaError.class, () -> engine.execute("named", "nosuch.x")).sourceName());
        // a missing function fails the cast in call
        ex = assertThrows(ScriptException.class, () -> engine.call("nosuch", "self", new Object[0]));
        assertInstanceOf(ClassCastException.class, ex.getCause());
        // a Java exception thrown under the script comes out as the cause
        Callable<Object> fail = () -> { throw new IOException("disk"); };
        engine.declareBean("fail", fail);
        engine.pushScope();
        try {
            engine.execute("s", "function f() { return fail.call(); }");
            ex = assertThrows(ScriptException.class, () -> engine.call("f", "self", new Object[0]));
            assertEquals("disk", ex.getCause().getMessage());
        } finally {
            engine.popScope();
            engine.undeclareBean("fail");
        }
    }

    @Test
    void missingScriptFailsImportScript() {
        ScriptException ex = assertThrows(ScriptException.class,
                () -> engine.evaluate("i", "importScript('missing.js')"));
        // The missing file comes out as an IOException cause, with the file name in the message.
        assertInstanceOf(IOException.class, ex.getCause());
        assertTrue(ex.getMessage().contains("missing.js"));
    }
}
