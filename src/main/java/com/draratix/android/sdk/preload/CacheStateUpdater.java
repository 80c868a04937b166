package com.draratix.android.sdk.preload;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Sends the state of the preload cache to the JS layer.
 */
public interface CacheStateUpdater {

    /**
     * @param cacheState The current state of the cache, as JSON object text.
     */
    Object updateCacheState(String cacheState, Continuation<? super Unit> c);
}
