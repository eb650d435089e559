package com.alvator.js;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.security.PrivilegedActionException;

/**
 * Hands a Java object to scripts as a proxy over one interface, whose calls run with the
 * permissions of this code rather than those of the script.
 */
public final class PrivilegedJavaProxy {
    private PrivilegedJavaProxy() {
    }

    /** Only objects seen through an interface can be proxied. */
    public static boolean shouldWrapWithDoPrivileged(Class<?> javascriptInterface) {
        return javascriptInterface != null && javascriptInterface.isInterface();
    }

    @SuppressWarnings({ "unchecked", "removal" })
    public static <T> T getProxy(Class<T> javascriptInterface, final Object target) {
        InvocationHandler handler = new InvocationHandler() {
            public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
                try {
                    return AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
                        public Object run() throws Exception {
                            return method.invoke(target, args);
                        }
                    });
                } catch (PrivilegedActionException e) {
                    Throwable cause = e.getException();
                    if (cause instanceof InvocationTargetException) {
                        throw ((InvocationTargetException) cause).getTargetException();
                    }
                    throw cause;
                }
            }
        };
        return (T) Proxy.newProxyInstance(javascriptInterface.getClassLoader(),
                new Class<?>[] { javascriptInterface }, handler);
    }
}
