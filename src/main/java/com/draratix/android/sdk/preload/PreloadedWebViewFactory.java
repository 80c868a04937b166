/*
 * Default MraidWebViewFactory, producing a preloaded MRAID wrapper around a new web view for each
 * request.
 */
package com.draratix.android.sdk.preload;

import android.content.Context;

import com.draratix.android.sdk.webview.MraidWebView;

import kotlinx.coroutines.CoroutineScope;

public final class PreloadedWebViewFactory implements MraidWebViewFactory {

    @Override
    public MraidPreloadedWebView create(
        Context applicationContext,
        String placementName,
        long timeoutMillis,
        MraidPreloadedWebView.PreloadedWebViewListener preloadedWebViewListener,
        CoroutineScope scope
    ) {
        // Every call builds a new MraidWebView on the application context, so no web view is
        // shared between placements or calls.
        return new MraidPreloadedWebView(
            applicationContext,
            placementName,
            timeoutMillis,
            preloadedWebViewListener,
            new MraidWebView(applicationContext, null, 0, null, null, 30),
            scope
        );
    }
}
