/*
 * Callback run when the preloaded web view's page reports ready; it logs the placement and marks
 * the view.
 */
package com.draratix.android.sdk.preload;

import com.draratix.android.sdk.utility.DraraTixLog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Sets a boolean to true when the web view's `pageReady` function is called.
 */
public final class PageReadyCallback extends Lambda<Unit> implements Function0<Unit> {
    public final MraidPreloadedWebView preloadedWebView;

    @Override
    public Unit invoke() {
        DraraTixLog.d("pageReady called for Preloaded Mraid " + preloadedWebView.placementName);
        // The flag recorded here is the view's hasLoaded field, which stays true until a new
        // preload resets it.
        preloadedWebView.hasLoaded = true;
        return Unit.INSTANCE;
    }

    public PageReadyCallback(MraidPreloadedWebView preloadedWebView) {
        super(0);
        this.preloadedWebView = preloadedWebView;
    }
}
