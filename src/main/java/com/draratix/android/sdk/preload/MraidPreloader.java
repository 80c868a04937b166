/*
 * Tracks preloaded MRAID web views in a map keyed by placement name and acts as their listener.
 * When a preload reports a result, its pending page-hold job is cancelled, the web view is
 * optionally cleaned up, and the entry is removed. Coroutines started on this object run in the
 * injected scope's context.
 */
package com.draratix.android.sdk.preload;

import android.content.Context;

import com.draratix.android.sdk.utility.DraraTixLog;

import shared.sdk.core.data.errors.ClientErrorController;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

/**
 *  Keeps track of the preloaded MRAID web views by placement name.
 */
public final class MraidPreloader implements CoroutineScope,
    MraidPreloadedWebView.PreloadedWebViewListener {

    public final Context applicationContext;
    /**
     * Holds at most one preloaded view per placement name, since map keys are unique.
     */
    public final Map<String, MraidPreloadedWebView> mraidWebViews;
    public final CoroutineScope scope;
    public final MraidWebViewFactory mraidWebViewFactory;

    /**
     * Removes the web view from the map set. Can also be used to destroy the web view.
     *
     * @param placementName - The placement name to clear
     * @param destroyWebView - Should destroy webView.
     */
    @Override
    public void onPreloadResult(String placementName, boolean destroyWebView) {
        DraraTixLog.d("removing preloaded MRAID ad from set for " + placementName);

        // A missing entry is tolerated: the cancel and cleanup steps are skipped and the remove
        // below does nothing.
        MraidPreloadedWebView preloadedWebView = mraidWebViews.get(placementName);
        if (preloadedWebView != null) {
            Job pageHoldJob = preloadedWebView.pageHoldJob;
            if (pageHoldJob != null) {
                pageHoldJob.cancel((CancellationException) null);
            }
            // Cleared after cancelling so the view no longer refers to the cancelled job.
            preloadedWebView.pageHoldJob = null;
        }

        // Check if we should destroy webView.
        if (destroyWebView) {
            // Looked up before the removal at the end, since after it the view could no longer be
            // found to clean up.
            MraidPreloadedWebView toDestroy = mraidWebViews.get(placementName);
            if (toDestroy != null) {
                toDestroy.webView.cleanup();
            }
        }

        mraidWebViews.remove(placementName);
    }

    public MraidPreloader(
        Context applicationContext,
        Map<String, MraidPreloadedWebView> mraidWebViews,
        ClientErrorController clientErrorController,
        CoroutineScope scope,
        MraidWebViewFactory mraidWebViewFactory
    ) {
        this.applicationContext = applicationContext;
        this.mraidWebViews = mraidWebViews;
        this.scope = scope;
        this.mraidWebViewFactory = mraidWebViewFactory;
    }

    /**
     * Default parameter constructor
     */
    public MraidPreloader(Context applicationContext, Map<String, MraidPreloadedWebView> mraidWebViews, ClientErrorController clientErrorController,
            CoroutineScope scope, MraidWebViewFactory mraidWebViewFactory, int mask) {
        // Default-argument constructor: bit 2 of mask substitutes an empty LinkedHashMap and bit
        // 0x10 a PreloadedWebViewFactory. For example, mask 0x12 replaces both, and mask 0 keeps
        // the given ones.
        this(applicationContext, (mask & 2) != 0 ? new LinkedHashMap<>() : mraidWebViews, clientErrorController, scope,
                (mask & 0x10) != 0 ? new PreloadedWebViewFactory() : mraidWebViewFactory);
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        return scope.getCoroutineContext();
    }
}
