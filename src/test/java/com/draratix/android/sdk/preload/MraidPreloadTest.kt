/*
 * Tests MraidPreloader by calling HYPRCacheListener.onMraidOfferToPreload from script. The
 * preloader keeps one MraidPreloadedWebView per placement in mraidWebViews; a page hold timer,
 * held as pageHoldJob, later removes and destroys the view, and clearing the placement does the
 * same at once. An offer whose identifier matches the view already held for that placement
 * restarts the timer, while any other identifier replaces the view.
 */
package com.draratix.android.sdk.preload

import com.draratix.android.sdk.core.js.QuickJsEngine
import com.draratix.android.sdk.looperDispatcher
import com.draratix.android.sdk.preloadScope
import com.draratix.android.sdk.utility.AssetDownloader
import com.draratix.android.sdk.utility.ImageCacheManager
import com.draratix.android.sdk.webview.MraidWebView
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import shared.sdk.core.data.errors.ClientErrorController
import java.io.File

@RunWith(RobolectricTestRunner::class)
internal class MraidPreloadTest {
    private val context = RuntimeEnvironment.getApplication()
    private val dispatcher = looperDispatcher()
    private val scope = preloadScope(dispatcher)
    private val engine = QuickJsEngine(dispatcher)
    private val errors = ClientErrorController()
    private val mraid = MraidPreloader(context, null, errors, scope, null, 0x12)

    init {
        // Joined as createPreloadLayer joins them, with the MRAID preloader at hand.
        val downloader = AssetDownloader()
        val cache = CacheController(context, PreloadFileStorage(File(context.cacheDir, "preload")), downloader,
            PreloadModule.createUpdater(engine), scope)
        // The CacheListener is not stored; the tests need it only for the HYPRCacheListener script
        // object it puts on the engine, backed by mraid.
        CacheListener(engine, errors, cache, mraid,
            ImageCacheManager(context, downloader, PreloadFileStorage(File(context.cacheDir, "images"))),
            context, coroutineScope = scope)
    }

    private fun preload(placement: String, identifier: String, pageHoldSeconds: Int) {
        // page_hold_seconds sets the hold timer's length: the first test uses 1 so joining the
        // timer takes about a second, and the others use 60 so the timer is still running when
        // checked.
        engine.evaluate("""HYPRCacheListener.onMraidOfferToPreload(JSON.stringify({ url: 'http://127.0.0.1/ad',
            attributes: { identifier: '$identifier', page_hold_seconds: $pageHoldSeconds } }), '$placement', 30, '{"a":"b c"}');""")
        // drain, not settle: the dispatcher runs posts in order, so an empty coroutine finishing
        // means all earlier work is done, whereas settle would also wait out the hold timer and
        // the view would be gone before the test looks at it.
        drain()
    }

    /** Waits for the work queued so far, but not for the page hold timers it starts. */
    private fun drain() = runBlocking { scope.launch {}.join() }

    /**
     * Reads the object the shadow web view holds under MraidWebView.JS_INTERFACE_NAME; null means
     * the interface has been removed.
     */
    private fun pageInterface(view: MraidPreloadedWebView) =
        shadowOf(view.webView.view).getJavascriptInterface(MraidWebView.JS_INTERFACE_NAME) as MraidWebView.PageInterface?

    @Test
    fun preloadsViewUntilPageHoldEnds() {
        preload("p1", "ad1", 1)
        val view = mraid.mraidWebViews["p1"]!!
        assertEquals("ad1", view.preloadData!!.attributes.identifier())
        assertTrue(view.webView.view.settings.javaScriptEnabled)
        assertFalse(view.hasLoaded)
        val timer = view.pageHoldJob!!

        // Calls the interface as the page's script would, which marks the view loaded.
        pageInterface(view)!!.pageReady()
        assertTrue(view.hasLoaded)

        // Once the timer ends, the whole teardown has run.
        runBlocking { timer.join() }
        assertNull(mraid.mraidWebViews["p1"])
        assertTrue(shadowOf(view.webView.view).wasDestroyCalled())
        assertNull(pageInterface(view))
    }

    @Test
    fun sameAdRestartsTimerAndOtherAdReplacesView() {
        preload("p1", "ad1", 60)
        val view = mraid.mraidWebViews["p1"]!!
        val firstTimer = view.pageHoldJob!!

        // Same placement and identifier: the view stays, and only its timer is replaced.
        preload("p1", "ad1", 60)
        assertSame(view, mraid.mraidWebViews["p1"])
        assertTrue(firstTimer.isCancelled)
        val secondTimer = view.pageHoldJob!!
        assertFalse(secondTimer.isCancelled)

        preload("p1", "ad2", 60)
        assertNotSame(view, mraid.mraidWebViews["p1"])
        assertTrue(secondTimer.isCancelled)
        assertTrue(shadowOf(view.webView.view).wasDestroyCalled())
    }

    @Test
    fun malformedAdIsReportedAndChangesNothing() {
        preload("p1", "ad1", 60)
        val view = mraid.mraidWebViews["p1"]
        // The ad JSON is cut short, so parsing fails; ClientErrorController logs the failure with
        // a "Client error" prefix.
        engine.evaluate("HYPRCacheListener.onMraidOfferToPreload('{\"url\": 1', 'p1', 30, '{}');")
        drain()
        assertSame(view, mraid.mraidWebViews["p1"])
        assertTrue(ShadowLog.getLogsForTag("DraraTix").any { it.msg.startsWith("Client error") })
    }

    @Test
    fun clearDestroysViewAndStopsTimer() {
        preload("p1", "ad1", 60)
        val view = mraid.mraidWebViews["p1"]!!
        val timer = view.pageHoldJob!!
        // Clearing takes effect during the evaluate call, so no drain comes before the checks.
        engine.evaluate("HYPRCacheListener.clearPreloadedMraid('p1');")
        assertNull(mraid.mraidWebViews["p1"])
        assertTrue(timer.isCancelled)
        assertTrue(shadowOf(view.webView.view).wasDestroyCalled())
    }
}
