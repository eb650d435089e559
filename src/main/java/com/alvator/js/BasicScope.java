/*
 * Exposes map entries to scripts: a name that is a key reads its value through Context.javaToJS,
 * and only other names reach the scope's own properties.
 */
package com.alvator.js;

import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/** A scope that shows the entries of a map to scripts as variables. */
public class BasicScope extends ScriptableObject {
    private static final long serialVersionUID = 1L;

    public BasicScope(Map<String, Object> objects) {
        m_Objects = objects;
    }

    @Override
    public String getClassName() {
        return "BasicScope";
    }

    @Override
    public boolean has(String name, Scriptable start) {
        return m_Objects.containsKey(name) || super.has(name, start);
    }

    @Override
    public Object get(String name, Scriptable start) {
        // put is not overridden, so assigning to a key's name stores an own property that this
        // entry keeps hiding.
        if (m_Objects.containsKey(name)) return Context.javaToJS(m_Objects.get(name), this);
        return super.get(name, start);
    }

    private final Map<String, Object> m_Objects;
}
