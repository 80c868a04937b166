package com.draratix.android.sdk.core.js;

/**
 * Listener that is told about the errors of the JS engine.
 */
public interface JsEngineListener {

    /**
     * Called when a script fails.
     *
     * @param error The script's error message
     */
    void onError(String error);
}
