/*
 * Gives each thread its own Rhino context and scope stack, and compiles, runs, evaluates and calls
 * JavaScript against them. getInstance builds an engine on a thread's first call; the constructor
 * enters the context and applies the shared class shutter, the optimization level and the error
 * reporter, then reset builds a fresh global holding the Log and Server beans. Beans always go
 * into the global object, while pushScope and popScope stack child scopes whose parent chain leads
 * back to it, and the run methods use whichever scope is on top. The static helpers load scripts
 * from files, URLs or a replaceable resolver, and log failures instead of throwing them.
 */
package com.alvator.js;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElxLoggerJ;
import com.alvator.arch.IServer;
import com.alvator.arch.ServerImpl;
import com.alvator.arch.TerminateException;
import com.alvator.arch.util.URLUtil;
import com.alvator.repository.RMLFileObject;
import com.alvator.repository.RMLRepository;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrappedException;
import org.mozilla.javascript.Wrapper;

/**
 * Wraps the Rhino JavaScript Context (i.e. one per thread), manages javascript execution
 * requests.
 */
public class JavaScriptEngine {
    /**
     * A Rhino context is bound to the thread that entered it, so each thread keeps its own engine
     * here.
     */
    private static ThreadLocal<JavaScriptEngine> m_ThreadEngine = new ThreadLocal<JavaScriptEngine>();
    private static RepertoireClassShutter m_ClassShutter;

    public static JavaScriptEngine getInstance() {
        JavaScriptEngine engine = m_ThreadEngine.get();
        // Created on the first call on a thread; later calls on that thread return the same engine
        // until disposeInstance.
        if (engine == null) m_ThreadEngine.set(engine = new JavaScriptEngine());
        return engine;
    }

    public static void disposeInstance() {
        JavaScriptEngine engine = m_ThreadEngine.get();
        if (engine != null) {
            m_ThreadEngine.set(null);
            // Balances the Context.enter done in the constructor, and only runs when this thread
            // has an engine, so exit is never called without a matching enter.
            Context.exit();
        }
    }

    protected JavaScriptEngine() {
        // use the default or system property for optimization level.
        String val = System.getProperty(OPTIMIZATION);
        // A blank or non-numeric value leaves the field default of -1, which is Rhino's
        // interpreted mode.
        if (val != null && val.trim().length() > 0) {
            try {
                m_OptimizationLevel = Integer.parseInt(val);
            } catch (NumberFormatException ignore) {
                // Use the default.
            }
        }
        m_ScriptableCache = new HashMap<Object, Scriptable>();
        // enter binds the context to the current thread, so disposeInstance must later be called
        // on this same thread.
        m_Context = Context.enter();
        try {
            // The shutter is static and shared by every engine; if the entered context already has
            // one, Rhino throws SecurityException and the existing shutter stays in effect.
            m_Context.setClassShutter(m_ClassShutter);
        } catch (SecurityException ignore) { // setClassShutter should be called only once.
        }
        m_Context.setApplicationClassLoader(Thread.currentThread().getContextClassLoader());
        m_UndefinedValue = Context.getUndefinedValue();
        m_Context.setOptimizationLevel(m_OptimizationLevel);
        // Field initializers run before this body, so the reporter is already the default
        // ErrorHandler at this point.
        m_Context.setErrorReporter(m_ErrorReporter);
        // Must come last, because reset and declareBean use the context and scope set up above.
        reset();
    }

    public void setErrorReporter(ErrorReporter errorReporter) {
        m_ErrorReporter = errorReporter;
        m_Context.setErrorReporter(m_ErrorReporter);
    }

    /**
     * Resets the JavaScript Context! All manually declared beans that were declared
     * previously (if any) will have to be redeclared after reset.
     */

    public void reset() {
        // Cached wrappers were built against the old scope, so they are dropped and rebuilt on
        // demand.
        m_ScriptableCache.clear();
        m_Global = new Global(m_Context);
        // Any pushed scopes are discarded, and the stack restarts at the new global.
        m_Scope = m_Global;
        declareBean("Log", m_ExecLog);
        declareBean("Server", m_Server);
    }

    /**
     * Wrap object for JavaScript. The wrapper uses the object's scriptable form as its
     * prototype and is cached per object.
     */
    public Scriptable toScriptable(final Object object) {
        // Keyed through HashMap equals and hashCode, so objects that are equal share one wrapper.
        Scriptable scriptable = m_ScriptableCache.get(object);
        if (scriptable == null) {
            final Scriptable proto = Context.toObject(object, m_Scope);
            scriptable = m_Context.newObject(proto);
            // The wrapper is an empty JavaScript object whose prototype is the wrapped Java
            // object, so scripts can add their own properties while lookups of Java members fall
            // through to the prototype.
            scriptable.setPrototype(proto);
            // Detach from the creating scope.
            scriptable.setParentScope(null);
            m_ScriptableCache.put(object, scriptable);
        }
        return scriptable;
    }

    /** Push environment scope for functions and timeouts */
    public void pushScope() {
        // Names missing from the new scope are found in the current one through the prototype; the
        // parent link is set by the overload below.
        Scriptable scope = new Environment();
        // Prototype to be the current scope so that functions have access
        // to the current scope stuff
        scope.setPrototype(m_Scope);
        pushScope(scope);
    }

    /** Push specified scope. */
    public void pushScope(Scriptable scope) {
        // The parent link is what popScope follows, so each push needs exactly one matching pop or
        // m_Scope drifts.
        scope.setParentScope(m_Scope);
        m_Scope = scope;
    }

    public void popScope() {
        m_Scope = m_Scope.getParentScope();
    }

    public Scriptable getScope() {
        return m_Scope;
    }

    public void declareBean(final String name, final Object object) {
        final Object wrappedObject;
        // null becomes JavaScript undefined, a Scriptable is stored as it is, and any other object
        // is wrapped against the current scope.
        if (object == null) {
            wrappedObject = m_UndefinedValue;
        } else if (object instanceof Scriptable) {
            wrappedObject = object;
        } else {
            wrappedObject = Context.toObject(object, m_Scope);
        }
        // Always stored on the global rather than the current scope, so beans stay visible after
        // popScope, and reset removes them.
        m_Global.put(name, m_Global, wrappedObject);
    }


    /**
     * Declares the bean, wrapped in a privileged proxy for the given interface when
     * {@link PrivilegedJavaProxy#shouldWrapWithDoPrivileged(Class)} requires it.
     */
    public void declareBean(String name, Object bean, Class<?> javascriptInterface) {
        // A null bean takes the plain path, becoming undefined without a proxy.
        if (bean == null || !PrivilegedJavaProxy.shouldWrapWithDoPrivileged(javascriptInterface)) {
            declareBean(name, bean);
        } else {
            declareBean(name, PrivilegedJavaProxy.getProxy(javascriptInterface, bean));
        }
    }

    public void undeclareBean(String name) {
        m_Global.delete(name);
    }

    public CompiledScript compile(String scriptName, final String src) {
        return new CompiledScript(m_Context, m_Context.compileString(src, scriptName, 1, null));
    }

    public void validate(String scriptName, final String src) {
        // Compiled only to surface syntax errors; the result is discarded.
        m_Context.compileString(src, scriptName, 1, null);
    }

    public Object call(final String method, Object instance, final Object[] args) throws ScriptException {
        try {
            final Object returnValue;
            // A non-Scriptable instance is wrapped so it can act as this inside the function.
            Scriptable thiz = instance instanceof Scriptable ? (Scriptable) instance : Context.toObject(instance, m_Scope);
            // Found through the current scope and its prototypes; a name that is missing or not a
            // function fails the cast and comes back as ScriptException.
            Function func = (Function) m_Scope.get(method, m_Scope);
            returnValue = func.call(m_Context, m_Scope, thiz, args);
            // Java objects returned by the script are unwrapped, so callers get the original
            // object rather than Rhino's wrapper.
            if (returnValue instanceof Wrapper) return ((Wrapper) returnValue).unwrap();
            return returnValue;
        } catch (Exception exc) {
            throw new ScriptException("call error", exc);
        }
    }

    public void execute(final String scriptName, final String src) throws ScriptException {
        try {
            m_Context.evaluateString(m_Scope, src, scriptName, 1, null);
        } catch (WrappedException exc) {
            final Throwable cause = exc.getCause();
            // A script throw is turned into ScriptException, a Java runtime exception is rethrown
            // without its wrapper, and any other cause keeps the wrapper as cause.
            if (cause instanceof JavaScriptException) throw new ScriptException("Wrapped execute error", cause);
            else if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            else throw new ScriptException("Wrapped execute error", exc);
        } catch (JavaScriptException ex) {
            throw new ScriptException("Execute error", ex);
        } catch (RuntimeException ex) {
            // Rhino's JavaScriptException is itself a RuntimeException, so its catch above must
            // come first; everything else, such as EcmaError, propagates unchanged.
            throw ex;
        } catch (Throwable ex) {
            throw new ScriptException("Execute error", ex);
        }
    }

    public Object evaluate(final String scriptName, final String src) throws ScriptException {
        try {
            final Object returnValue = m_Context.evaluateString(m_Scope, src, scriptName, 1, null);
            if (returnValue instanceof Wrapper) return ((Wrapper) returnValue).unwrap();
            return returnValue;
        } catch (JavaScriptException exc) {
            throw new ScriptException("Evaluate error", exc);
        } catch (WrappedException exc) {
            Throwable wrappedException = exc.getWrappedException();
            // Sets the interrupt flag again so the caller can still see that the thread was
            // interrupted.
            if (wrappedException instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            if (wrappedException instanceof TerminateException) {
                throw (TerminateException) wrappedException;
            }
            throw new ScriptException("Evaluate error", wrappedException);
        } catch (TerminateException terminator) {
            throw terminator;
        } catch (Throwable throwable) {
            throw new ScriptException("Evaluate error", throwable);
        }
    }

    public void setApplicationClassLoader(final ClassLoader applicationLoader) {
        m_Context.setApplicationClassLoader(applicationLoader);
    }

    public void dispose() {
        // Only the wrapper cache is cleared; the context stays entered until disposeInstance.
        m_ScriptableCache.clear();
    }

    public ElxLoggerJ getLog() {
        return m_Log;
    }

    public static void processFile(Context cx, Scriptable scope, String filename) {
        Reader in = null;
        String sourceName = filename;
        // URLs are read as UTF-8; if opening fails, the failure is logged and nothing is
        // evaluated.
        if (URLUtil.isURL(sourceName)) {
            try {
                InputStream uc = new URL(sourceName).openStream();
                in = new BufferedReader(new InputStreamReader(uc, "UTF-8"));
            } catch (IOException ioe) {
                m_Log.error("processFile(" + sourceName + ") exception: " + ioe.toString());
                return;
            }
        }
        // Anything that is not a URL is opened as a local file.
        if (in == null) {
            try {
                InputStream uc = new FileInputStream(sourceName);
                in = new InputStreamReader(uc, "UTF-8");
                // The canonical path becomes the source name, so error messages show the full file
                // path.
                sourceName = new File(sourceName).getCanonicalPath();
            } catch (IOException ioe) {
                m_Log.error("processFile(" + sourceName + ") exception: " + ioe.toString());
                return;
            }
        }
        evaluateReader(cx, scope, in, sourceName, 1);
    }

    public static Object evaluateReader(
            Context cx,
            Scriptable scope,
            Reader in,
            String sourceName,
            int lineno
    ) {
        // Stays undefined when evaluation throws.
        Object result = Context.getUndefinedValue();
        try {
            result = cx.evaluateReader(scope, in, sourceName, lineno, null);
        } catch (EcmaError ee) {
            if (ee.sourceName() != null) {
                m_Log.error("Uncaught exception: " +
                        ee.toString() + " in " + ee.sourceName() +
                        ":" + ee.lineNumber() + ":" + ee.columnNumber() + " (" + ee.lineSource() + ")");
            } else {
                m_Log.error("Uncaught exception: " + ee.toString());
            }
        } catch (Throwable ex) {
            // ThreadDeath is rethrown so the thread can stop; any other failure is logged and
            // swallowed.
            if (ex instanceof ThreadDeath) throw (ThreadDeath) ex;
            m_Log.error("Exception: " + ex.getMessage());
        } finally {
            try {
                // The reader is closed on every path, including after a failed evaluation.
                in.close();
            } catch (IOException ioe) {
                m_Log.error(ioe.toString());
            }
        }
        return result;
    }

    public static Reader resolveScript(String scriptName) {
        // Returns null when no resolver is set.
        if (m_Resolver != null) return m_Resolver.getReader(scriptName);
        else return null;
    }

    public static void setResolver(IScriptResolver resolver) {
        m_Resolver = resolver;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Scopes: ");
        // Walks from the current scope through each parent out to the outermost, appending each
        // one.
        for (Scriptable scope = m_Scope; scope != null; scope = scope.getParentScope()) {
            sb.append(scope);
        }
        return sb.toString();
    }

    static {
        // Runs before any engine is built, so the shutter is already set when the constructor
        // applies it.
        m_ClassShutter = new RepertoireClassShutter();
        m_ClassShutter.hideClass("com.alvator.arch.license.ILicense");
        m_ClassShutter.hideClass("com.alvator.arch.license.License");
        m_ClassShutter.hideClass("com.alvator.repository.SecureRepository");
        m_Resolver = new DefaultScriptResolver();
        m_Server = new ServerImpl();
        m_Log = ElxLoggerJ.getLogger(JavaScriptEngine.class);
        final ElxLoggerJ elxLogger = ElxLoggerJ.getLogger("JavaScript.Execution");
        // wrap with a Java object proxy for runtime permissions
        final LoggerProxy loggerProxy = new LoggerProxy(elxLogger);
        // The Log bean is exposed to scripts only through the ILogger interface proxy.
        m_ExecLog = PrivilegedJavaProxy.getProxy(ILogger.class, loggerProxy);
    }

    private int m_OptimizationLevel = -1;
    private Context m_Context;
    private Object m_UndefinedValue;
    private Scriptable m_Global;
    private Scriptable m_Scope;
    private Map<Object, Scriptable> m_ScriptableCache;
    private ErrorReporter m_ErrorReporter = new ErrorHandler();
    private static IScriptResolver m_Resolver;
    private static IServer m_Server;
    private static ElxLoggerJ m_Log;
    private static ILogger m_ExecLog;
    public static final String OPTIMIZATION = "elixir.js.optimizationLevel";

    private static class DefaultScriptResolver implements IScriptResolver {
        public Reader getReader(String scriptName) {
            Reader reader = null;
            // Returns null when there is no repository, the file is missing, or its stream cannot
            // be opened.
            RMLRepository repository = Elixir.get(RMLRepository.class);
            if (repository != null) {
                RMLFileObject file = repository.getFileJ(scriptName);
                if (file != null) {
                    try {
                        reader = new InputStreamReader(file.getInputStream(), "UTF-8");
                    } catch (IOException ignore) {
                    }
                }
            }
            return reader;
        }
    }

}
