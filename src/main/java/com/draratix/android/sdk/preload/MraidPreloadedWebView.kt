/*
 * Holds a preloaded MRAID web view with its placement and result listener, and reports a
 * successful preload once a page-hold delay ends. Every coroutine launched here runs in the
 * supplied scope's context, so cancelling that scope also cancels a pending timer. Callers start
 * the timer with startPageHoldTimer, which also records the deadline in expiryTimeMillis; before
 * that call the deadline stays at -1.
 */
package com.draratix.android.sdk.preload

import android.content.Context
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.webview.MraidWebView
import adsdk.internal.ads.MraidAd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Wraps an MraidWebView to provide Preload support.
 */
internal class MraidPreloadedWebView(
    applicationContext: Context,
    /**
     * The name of the placement the preload is associated with.
     */
    @JvmField val placementName: String,
    /**
     * The preload timeout in milliseconds.
     */
    val timeoutMillis: Long,
    /**
     * The listener that is informed of the preload result.
     */
    val preloadedWebViewListener: PreloadedWebViewListener,
    /**
     * The webview being preloaded.
     */
    @JvmField val webView: MraidWebView,
    /**
     * The coroutine scope whose context this class runs in.
     */
    private val scope: CoroutineScope
): CoroutineScope {
    /**
     * Delegates to the supplied scope, so launch below uses that scope's job and dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Data of the preloaded ad.
     */
    var preloadData: MraidAd? = null

    /**
     * Whether this preloaded webview has been closed.
     */
    private var isClosed = false

    /**
     * Whether the page of this preloaded webview has called `pageReady`.
     */
    @JvmField var hasLoaded = false

    /**
     * The [Job] used to start the Preload timeout timer.
     */
    @JvmField var pageHoldJob: Job? = null

    /**
     * The expiry time of the preloaded ad. Set this from [startPageHoldTimer].
     */
    var expiryTimeMillis: Long = -1

    /**
     * Starts the page hold timer.
     * @param pageHoldMillis The amount of time in milliseconds to wait before firing
     *  [PreloadedWebViewListener.onPreloadResult].
     */
    fun startPageHoldTimer(pageHoldMillis: Long) {
        // Cancelling any earlier timer first means a restart replaces it, and only the latest
        // call's timer can still fire.
        pageHoldJob?.cancel()
        // Wall-clock deadline: for example, a current time of 1000 with pageHoldMillis 500 gives
        // 1500.
        expiryTimeMillis = System.currentTimeMillis() + pageHoldMillis
        pageHoldJob = launch {
            DraraTixLog.d("Starting Mraid Page Hold Timer for $pageHoldMillis")
            delay(pageHoldMillis)
            DraraTixLog.d("Mraid Page Hold Timer timeout.")
            // The timer path reports only success, and only after the full delay has passed
            // uncancelled.
            preloadedWebViewListener.onPreloadResult(placementName, success = true)
        }
    }

    /**
     * A listener to inform of the result of a preload request.
     */
    interface PreloadedWebViewListener {
        /**
         * Called with the result of a preload request.
         * @param placementName The name of the placement preloaded.
         * @param success Whether the preload succeeded.
         */
        fun onPreloadResult(placementName: String, success: Boolean)
    }
}
