package com.alvator.js;

import java.lang.reflect.InvocationTargetException;

import org.mozilla.javascript.ScriptableObject;

/**
 * A plain variable scope. The engine pushes a new one for each run that needs its own names; the
 * Global holds one as its "environment" property.
 */
public class Environment extends ScriptableObject {
    private static final long serialVersionUID = 1L;

    public Environment() {
    }

    public Environment(ScriptableObject scope) {
        setParentScope(scope);
        setPrototype(ScriptableObject.getClassPrototype(scope, "Environment"));
    }

    /** Defines the Environment class in the given scope. */
    public static void defineClass(ScriptableObject scope) {
        try {
            ScriptableObject.defineClass(scope, Environment.class);
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException e) {
            throw new RuntimeException("Cannot define Environment", e);
        }
    }

    @Override
    public String getClassName() {
        return "Environment";
    }
}
