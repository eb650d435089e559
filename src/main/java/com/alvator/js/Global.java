/*
 * Acts as the top-level Rhino scope for scripts. It registers static methods of this class as
 * global JavaScript functions, stores itself under a private property so those static functions
 * can find the instance through getInstance, and adds an environment object. Construction also
 * evaluates the BasicFunctions.js source, which a static initializer reads once from the classpath
 * into a string, while ExtensionFunctions.js is evaluated only when loadExtensionFunctions is
 * called. print and println write to the instance's output stream or System.out, and load,
 * importScript, loadClass and defineClass bring further code into the scope.
 */
package com.alvator.js;

import com.alvator.arch.ElxLoggerJ;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.serialize.ScriptableOutputStream;

public class Global extends ImporterTopLevel {
    private static final long serialVersionUID = 1L;
    /**
     * Each name must match a public static method of this class with the Rhino function signature
     * (Context, Scriptable, Object[], Function), because defineFunctionProperties looks the
     * methods up by these names.
     */
    private static final String[] NAMES = { "print", "println", "version", "load", "loadClass", 
    		"defineClass", "serialize", "importScript", "exists" };
    /**
     * Property key under which the constructor stores this instance; getInstance reads it back
     * from any scope whose prototype chain reaches this object.
     */
    static final String PRIVATE_NAME = "com.alvator.js.Global private";

    public Global(Context cx)
    {
        super(cx);
        defineFunctionProperties(NAMES, Global.class, 
                                 ScriptableObject.DONTENUM);
        defineProperty(PRIVATE_NAME, this, ScriptableObject.DONTENUM);
        Environment.defineClass(this);
        defineProperty("environment", new Environment(this), 
                ScriptableObject.DONTENUM);
        // Runs last, so the basic script can already use the functions, the private property and
        // the environment object defined above.
        loadBasicFunctions(cx);
    }
	
    /**
     * Failure is logged with its cause; if the static loader failed, the stored source is null
     * and evaluation fails here.
     */
    public void loadBasicFunctions(Context cx) {
		try {
			JavaScriptEngine.evaluateReader(cx, this, new StringReader(m_BasicFunctions), "BasicFunctions.js", 1);
		} catch (Exception ex) {
			m_Log.error("Can't initialize BasicFunctions.js", ex);
		}
    }
    
    public void loadExtensionFunctions(Context cx) {
	  InputStreamReader reader = null;
	  // A missing resource or a failed evaluation is logged rather than thrown, so the caller
	  // continues with the scope as it was.
	  try {
		  m_Log.debug("Loading ExtensionFunctions.js");
		  reader = new InputStreamReader(Global.class.getResourceAsStream("ExtensionFunctions.js"), "UTF-8");
		  JavaScriptEngine.evaluateReader(cx, this, reader, "ExtensionFunctions.js", 1);
		  m_Log.debug("Finished loading ExtensionFunctions.js");
	  }
	  catch (Exception ex){
		  m_Log.error("Can't initialize ExtensionFunctions.js", ex);
	  }
	  finally {
		  try {
			  reader.close();
		  } catch (Exception e) {
			  m_Log.error("Error closing extensions: " + e);
		  }
	  }
  	}

    public static Object print(Context cx, Scriptable thisObj, 
                               Object[] args, Function funObj)
    {
        // The Global is found through thisObj, and output goes to outStream or to System.out when
        // that is unset; arguments are converted by JavaScript string rules and separated by
        // single spaces, so print(1, 'a') writes "1 a" without a newline.
        PrintStream out = getInstance(thisObj).getOut();
        for (int i=0; i < args.length; i++) {
            if (i > 0)
                out.print(" ");
            out.print(Context.toString(args[i]));
        }
        return Context.getUndefinedValue();
    }
    
    public static Object println(Context cx, Scriptable thisObj, 
                               Object[] args, Function funObj)
    {
        PrintStream out = getInstance(thisObj).getOut();
        for (int i=0; i < args.length; i++) {
            if (i > 0)
                out.print(" ");
            out.print(Context.toString(args[i]));
        }
        // Behaves like print except for the line terminator after the last argument; with no
        // arguments it writes only the newline.
        out.println();
        return Context.getUndefinedValue();
    }

    public static double version(Context cx, Scriptable thisObj, Object[] args, Function funObj)
    {
        // Returns the version in effect before any change, so version(180) reports the old version
        // and then switches; the argument is truncated to int.
        double result = cx.getLanguageVersion();
        if (args.length > 0) {
            double d = Context.toNumber(args[0]);
            cx.setLanguageVersion((int) d);
        }
        return result;
    }

    public static void load(Context cx, Scriptable thisObj, Object[] args, Function funObj)
    {
        for (int i = 0; i < args.length; i++) {
            // Each argument is converted to a string and passed in order to
            // JavaScriptEngine.processFile with thisObj as the scope.
            JavaScriptEngine.processFile(cx, thisObj, Context.toString(args[i]));
        }
    }

    public static void defineClass(Context cx, Scriptable thisObj, Object[] args, Function funObj)
            throws IllegalAccessException, InstantiationException,InvocationTargetException {
            // getClass raises a Rhino runtime error when the argument is missing, the class cannot
            // be found or the class does not implement Scriptable.
            Class<? extends Scriptable> clazz = getClass(args);
            ScriptableObject.defineClass(thisObj, clazz);
    }
    
    public static void loadClass(Context cx, Scriptable thisObj, Object[] args, Function funObj)
            throws IllegalAccessException, InstantiationException, 
                   InvocationTargetException, JavaScriptException
    {
            Class<? extends Scriptable> clazz = getClass(args);
            // loadClass also requires the class to implement Script, then creates it through its
            // no-argument constructor and runs it once against thisObj.
            if (!Script.class.isAssignableFrom(clazz)) {
                throw Context.reportRuntimeError("Class " + clazz.getName() + 
                                            " must implement Script");
            }
            
            Script s = (Script) clazz.newInstance();
            s.exec(cx, thisObj);
            
    }
    
    public static Object exists(Context cx, Scriptable thisObj, Object[] args, Function funObj)
    {
		if (args.length > 0) {
			String key = String.valueOf(args[0]);
	        // ScriptableObject.getProperty also finds properties inherited through the prototype
	        // chain; exists() with no argument returns false.
	        boolean result = ScriptableObject.getProperty(thisObj, key) != Scriptable.NOT_FOUND;
	        return result ? Boolean.TRUE: Boolean.FALSE;
		} else {
	        return Boolean.FALSE;
		}
    }
    
    private static Class<? extends Scriptable> getClass(Object[] args) 
    throws IllegalAccessException, InstantiationException, InvocationTargetException {
        if (args.length == 0)
            throw Context.reportRuntimeError("A string argument was expected");
            
        String className = Context.toString(args[0]);
        try {
            // The one-argument Class.forName resolves through the class loader of this class, so
            // only classes visible to it can be named.
            Class<?> clazz = Class.forName(className);
            if (!Scriptable.class.isAssignableFrom(clazz)) {
                throw Context.reportRuntimeError("Class " + className + 
                                         " is not a kind of Scriptable");
            }
            @SuppressWarnings("unchecked")
            Class<? extends Scriptable> casted = (Class<? extends Scriptable>) clazz;
            return casted;
        } catch (ClassNotFoundException e) {
            throw Context.reportRuntimeError("Class " + className + " not found");
        }
    }
    
    public static void serialize(Context cx, Scriptable thisObj, Object[] args, Function funObj)
            throws IOException {
            if (args.length < 2) {
                throw Context.reportRuntimeError("Usage: serialize(object,filename)");
            }
            Object obj = args[0];
            String filename = Context.toString(args[1]);
            // The top-level scope, not thisObj, is given to ScriptableOutputStream, and
            // try-with-resources closes both streams even when writeObject throws.
            Scriptable scope = ScriptableObject.getTopLevelScope(thisObj);
            try (FileOutputStream fos = new FileOutputStream(filename);
                 ScriptableOutputStream s = new ScriptableOutputStream(fos, scope)) {
                s.writeObject(obj);
            }
    }

    public static void importScript(Context cx, Scriptable thisObj, Object[] args, Function funObj)
            throws IOException {
            for (int i = 0; i < args.length; ++i) {
                String filename = args[i].toString();
                Reader reader = null;
                try {
                    // A null reader from resolveScript becomes an IOException; each reader is
                    // closed before the next file is tried, and the first failure skips the
                    // remaining arguments.
                    reader = JavaScriptEngine.resolveScript(filename);
                    if (reader == null) throw new IOException("Cannot locate script " + filename);
                    JavaScriptEngine.evaluateReader(cx, thisObj, reader, filename, 1);
                } finally {
                    if (reader != null) reader.close();
                }
            }
    }
    
    public InputStream getIn() {
        // A null inStream means System.in is used, and getOut and getErr fall back to System.out
        // and System.err in the same way.
        return (inStream == null ? System.in : inStream);
    }

    public void setIn(InputStream in) {
        this.inStream = in;
    }

    public PrintStream getOut() {
        return (outStream == null ? System.out : outStream);
    }

    public void setOut(PrintStream out)  {
        this.outStream = out;
    }

    public PrintStream getErr() {
        return (errStream == null ? System.err : errStream);
    }

    public void setErr(PrintStream err)  {
        this.errStream = err;
    }
    
    public static Global getInstance(Scriptable scope) {
        Object g = ScriptableObject.getProperty(scope, PRIVATE_NAME);
        // Returns null when the property is missing or does not hold a Global.
        return (g instanceof Global) ? (Global)g : null;
    }

    /**
     * These streams are transient, so Java serialization of this object skips them.
     */
    public transient InputStream inStream;
    public transient PrintStream outStream;
    public transient PrintStream errStream;
    
	private static final ElxLoggerJ m_Log = ElxLoggerJ.getLogger(Global.class);
    private static String m_BasicFunctions;
	
	static {
		StringWriter writer = new StringWriter();
		Reader reader = null;
		char[] buf = new char[1024];
		try {
			// The resource is resolved relative to this class's package and decoded as UTF-8.
			reader = new InputStreamReader(Global.class.getResourceAsStream("BasicFunctions.js"), "UTF-8");
			int n = 0;
			// Reads in chunks of 1024 chars until read returns -1 and collects them in the
			// StringWriter; the field is assigned only after the whole source has been read.
			while ((n = reader.read(buf)) > 0) {
				writer.write(buf, 0, n);
			}
			m_BasicFunctions = writer.toString();
		} catch (IOException e) {
			m_Log.error("Can't load basic functions");
		} finally {
		  try {
			  reader.close();
		  } catch (Exception e) {
			  m_Log.error("Error closing extensions");
		  }
		}
	}
}
