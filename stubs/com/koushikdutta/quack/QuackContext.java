/*
 * Stand-in for the QuackContext of the native QuickJS library, which is not to be had here. It
 * hands the script on to Mozilla Rhino: one global scope lives as long as the context, and each
 * call enters Rhino on the calling thread, one call at a time.
 */
package com.koushikdutta.quack;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public final class QuackContext {
    private final Scriptable scope;
    private boolean closed;

    private QuackContext() {
        try (Context cx = enter()) {
            scope = cx.initStandardObjects();
        }
    }

    public static QuackContext create() {
        return new QuackContext();
    }

    static Context enter() {
        Context cx = Context.enter();
        cx.setLanguageVersion(Context.VERSION_ES6);
        cx.setInterpretedMode(true);
        return cx;
    }

    /**
     * @return The script's value as a plain Java value: a string, number, boolean, Java object,
     * script object, or null for undefined.
     * @throws RuntimeException with the script's message when the script fails.
     */
    public synchronized Object evaluate(String script) {
        if (closed) {
            throw new IllegalStateException("QuackContext is closed");
        }
        try (Context cx = enter()) {
            Object result = cx.evaluateString(scope, script, "script", 1, null);
            if (result instanceof Undefined) {
                return null;
            }
            if (result instanceof CharSequence) {
                return result.toString();
            }
            return Context.jsToJava(result, Object.class);
        } catch (RhinoException e) {
            throw new RuntimeException(e.details(), e);
        }
    }

    public JavaScriptObject getGlobalObject() {
        return new JavaScriptObject(scope);
    }

    public synchronized void close() {
        closed = true;
    }
}
