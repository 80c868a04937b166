/*
 * Forwards the ad cache state to the JS layer by calling a JS function through the engine.
 */
package com.draratix.android.sdk.preload;

import com.draratix.android.sdk.core.js.JsEngine;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class VastCacheStateUpdater implements CacheStateUpdater {
    public final JsEngine jsEngine;

    public VastCacheStateUpdater(JsEngine jsEngine) {
        this.jsEngine = jsEngine;
    }

    /**
     * This function is used to send the cache state to the JS layer
     * @param cacheState The current state of the cache.
     */
    @Override
    public Object updateCacheState(String cacheState, Continuation<? super Unit> c) {
        // cacheState is spliced in unquoted, so it must already be a valid JavaScript expression,
        // such as a JSON object literal.
        Object result = jsEngine.evaluateAsync("HYPRRequestParameterManager.updateVastCacheState(" + cacheState + ");", c);
        // Passes the suspension marker back so the caller suspends.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
