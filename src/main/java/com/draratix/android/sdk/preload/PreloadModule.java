/*
 * Factory for the preload package's JS-backed cache state updater.
 */
package com.draratix.android.sdk.preload;

import com.draratix.android.sdk.core.js.JsEngine;

/**
 * Provides dependencies for the preload package.
 */
public final class PreloadModule {
    /**
     * Creates an instance of a [CacheStateUpdater].
     * @param jsEngine The engine that is responsible for communicating with the JS layer.
     * @returns An instance of a [VastCacheStateUpdater].
     */
    public static final VastCacheStateUpdater createUpdater(JsEngine jsEngine) {
        // A new updater is built on each call, wrapping the given engine.
        return new VastCacheStateUpdater(jsEngine);
    }
}
