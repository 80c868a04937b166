package com.draratix.android.sdk.preload;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;

/**
 * Factory interface for the creation of MRAID web views
 */
public interface MraidWebViewFactory {

    /**
     * Implementers should return an [MraidPreloadedWebView] instance
     */
    MraidPreloadedWebView create(
        Context applicationContext,
        String placementName,
        long timeoutMillis,
        MraidPreloadedWebView.PreloadedWebViewListener preloadedWebViewListener,
        CoroutineScope scope
    );
}
