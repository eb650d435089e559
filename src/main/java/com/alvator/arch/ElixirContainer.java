package com.alvator.arch;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one component a class. Dispose forgets them all; it closes none, since a component
 * may hold the container itself.
 */
public class ElixirContainer
{
    private final Map<Class<?>, Object> m_Components = new ConcurrentHashMap<Class<?>, Object>();

    public <T> void register(Class<T> cls, T component)
    {
        if (component == null)
            m_Components.remove(cls);
        else
            m_Components.put(cls, component);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Class<T> cls)
    {
        return (T) m_Components.get(cls);
    }

    public void dispose()
    {
        m_Components.clear();
    }
}
