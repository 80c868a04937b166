package com.draratix.android.sdk.core.js;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.io.Closeable;

/**
 * This interface provides an abstraction layer over the JS engine itself.
 */
public interface JsEngine extends Closeable {

    /**
     * A flag indicating whether or not the JS engine is ready for use
     */
    boolean isReady();

    /**
     * Evaluate the JS script synchronously
     *
     * @param script Javascript code to execute
     * @return The object returned from the evaluation or null
     */
    Object evaluate(final String script);

    /**
     * Evaluate the JS script asynchronously
     *
     * @param script Javascript code to execute
     */
    Object evaluateAsync(final String script, final Continuation<? super Unit> c);

    /**
     * Evaluate the JS script and return the response
     *
     * @param script Javascript code to execute
     */
    Object evaluateForResponse(final String script, final Continuation<Object> c);

    /**
     * Load shared JS code
     *
     * @param script shared JS code
     */
    Object loadSharedJs(final String script, final Continuation<? super Boolean> c);

    /**
     * Add a listener to the JSEngine
     *
     * @param listener the listener to add
     */
    void addListener(final JsEngineListener listener);

    /**
     * Remove a listener from the JSEngine
     *
     * @param listener the listener to remove
     */
    void removeListener(final JsEngineListener listener);

    /**
     * Exposes a java class to the Javascript context in the JS Engine
     *
     * @param impl Interface class that contains methods to be exposed to Javascript
     * @param objectName Name of interface that will be injected
     */
    void exposeToGlobal(final Object impl, final String objectName);
}
