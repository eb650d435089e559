package com.alvator.js;

import java.util.HashSet;
import java.util.Set;

import org.mozilla.javascript.ClassShutter;

/**
 * Keeps the hidden classes away from scripts; every other class stays visible.
 */
public class RepertoireClassShutter implements ClassShutter {
    public RepertoireClassShutter() {
    }

    public void hideClass(String fullClassName) {
        m_Hidden.add(fullClassName);
    }

    @Override
    public boolean visibleToScripts(String fullClassName) {
        return !m_Hidden.contains(fullClassName);
    }

    private final Set<String> m_Hidden = new HashSet<String>();
}
