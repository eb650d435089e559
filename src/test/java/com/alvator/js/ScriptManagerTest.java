package com.alvator.js;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mozilla.javascript.Scriptable;

class ScriptManagerTest {
    @Test
    @SuppressWarnings("unchecked")
    void evaluatesInBasicScope() throws Exception {
        List<Object> drawn = new ArrayList<>();
        Map<String, Object> objects = new HashMap<>();
        objects.put("g", PrivilegedJavaProxy.getProxy(List.class, drawn));
        objects.put("rc", new Rectangle(0, 0, 5, 7));
        List<Object> scopes = new ArrayList<>();
        scopes.add(new BasicScope(objects));
        Scriptable before = JavaScriptEngine.getInstance().getScope();
        Object area = new ScriptManager("ImagePaint").evaluate(scopes, "ImagePaint", "g.add('x'); rc.width * rc.height");
        assertEquals(35.0, area);
        assertEquals(List.of("x"), drawn);
        assertSame(before, JavaScriptEngine.getInstance().getScope());
    }
}
