/*
 * Runs the global script functions in one script and checks each effect: printed output, loaded
 * and imported files, defined and loaded classes, exists, version and serialize. The repository is
 * a temporary folder, so importScript resolves names there, and output goes to a buffer. The
 * finally block restores the output stream and resets the engine.
 */
package com.alvator.js;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import com.alvator.arch.Elixir;
import com.alvator.repository.FolderRepository;
import com.alvator.repository.RMLRepository;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.serialize.ScriptableInputStream;

class GlobalTest {
    /**
     * A minimal host class for defineClass; new Counter() in a script then prints as [object
     * Counter].
     */
    public static class Counter extends ScriptableObject {
        public String getClassName() { return "Counter"; }
    }

    /**
     * Because it is a Script, loadClass runs exec, which sets hello to hi in the scope.
     */
    public static class Hello extends ScriptableObject implements Script {
        public String getClassName() { return "Hello"; }
        public Object exec(Context cx, Scriptable scope) {
            ScriptableObject.putProperty(scope, "hello", "hi");
            return null;
        }
    }

    @Test
    void globalFunctions(@TempDir Path dir) throws Exception {
        JavaScriptEngine engine = JavaScriptEngine.getInstance();
        Global global = Global.getInstance(engine.getScope());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        global.setOut(new PrintStream(out, true, "UTF-8"));
        Path lib = Files.writeString(dir.resolve("lib.js"), "var loaded = 5;");
        File ser = dir.resolve("o.ser").toFile();
        Files.writeString(dir.resolve("a.js"), "var imported = 'yes';");
        Elixir.register(RMLRepository.class, new FolderRepository(dir.toFile()));
        try {
            // Backslashes become slashes so a Windows path stays valid inside a JavaScript string
            // literal.
            engine.execute("g", "print('a', 1, true); println('!'); println();"
                    + "load('" + lib.toString().replace("\\", "/") + "');"
                    + "importScript('a.js');"
                    + "defineClass('com.alvator.js.GlobalTest$Counter');"
                    + "loadClass('com.alvator.js.GlobalTest$Hello');"
                    + "serialize({n: 7}, '" + ser.toString().replace("\\", "/") + "');");
            // print joins its arguments with spaces and adds no newline, so "!" follows directly;
            // then each println adds one separator.
            assertEquals("a 1 true!" + System.lineSeparator() + System.lineSeparator(), out.toString("UTF-8"));
            // version returns the previous setting: version(170) gives 0, then version(0) gives
            // 170.
            assertEquals("5 yes hi [object Counter] true false 0 170",
                    engine.evaluate("e", "[loaded, imported, hello, new Counter(), exists('print'), exists('nothing'),"
                            + " version(170), version(0)].join(' ')"));
            engine.pushScope();
            assertEquals(Boolean.TRUE, engine.evaluate("x", "exists('print')")); // found on the prototype
            engine.popScope();
            // Reading back needs the engine scope to rebuild the stored object; n comes back as
            // the number 7.
            try (ScriptableInputStream in = new ScriptableInputStream(new FileInputStream(ser), engine.getScope())) {
                assertEquals(7.0, ((Number) ((Scriptable) in.readObject()).get("n", null)).doubleValue());
            }
        } finally {
            global.setOut(null);
            engine.reset();
        }
    }
}
