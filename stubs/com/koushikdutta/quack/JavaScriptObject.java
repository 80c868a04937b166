/*
 * Stand-in for the JavaScriptObject of the native QuickJS library: a script object of the Rhino
 * context that QuackContext holds.
 */
package com.koushikdutta.quack;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public final class JavaScriptObject {
    private final Scriptable object;

    JavaScriptObject(Scriptable object) {
        this.object = object;
    }

    /**
     * Sets a property; a Java object's public methods become callable from script under it.
     */
    public void set(String key, Object value) {
        try (Context cx = QuackContext.enter()) {
            ScriptableObject.putProperty(object, key, Context.javaToJS(value, object, cx));
        }
    }
}
