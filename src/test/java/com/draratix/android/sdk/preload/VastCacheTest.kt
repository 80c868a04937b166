/*
 * Tests VAST offer caching end to end: scripts call HYPRCacheListener, media comes from a
 * TestServer, and the handler returned by createPreloadLayer shows the resulting cache from the
 * Kotlin side. The script globals defined in init record what the cache pushes back to script, and
 * updates collects the ad ids the handler callback receives, so each test can check both
 * directions. Media files sit under cacheDir/preload, named by fileNameFor of their URL.
 */
package com.draratix.android.sdk.preload

import com.draratix.android.sdk.TestServer
import com.draratix.android.sdk.core.js.QuickJsEngine
import com.draratix.android.sdk.looperDispatcher
import com.draratix.android.sdk.preloadScope
import com.draratix.android.sdk.settle
import com.draratix.android.sdk.utility.AssetDownloader
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VastCacheTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = TestServer(mapOf("/a.mp4" to "video a".toByteArray(), "/b.mp4" to "video b".toByteArray()))
    private val dispatcher = looperDispatcher()
    private val scope = preloadScope(dispatcher)
    private val engine = QuickJsEngine(dispatcher)
    private val handler = createPreloadLayer(context, engine, scope)
    private val updates = mutableListOf<String>()

    init {
        // These globals must exist before any cache work, since cache changes call
        // updateVastCacheState and retrieved offers call cachedVastOfferWithDirective; states are
        // kept as JSON text so the tests compare plain strings.
        engine.evaluate("""
            var states = [], directives = [];
            var HYPRRequestParameterManager = { updateVastCacheState: function (s) { states.push(JSON.stringify(s)); } };
            var HYPRPreloadController = { cachedVastOfferWithDirective: function (ad, d) { directives.push(d); } };
        """)
        handler.setCallback { adId -> updates.add(adId) }
    }

    @After
    fun tearDown() = server.close()

    /**
     * settle waits for downloads and any work they start, so checks made after run see the
     * finished state.
     */
    private fun run(script: String) {
        engine.evaluate(script)
        scope.settle()
    }

    private fun cache(adId: String, path: String, cancel: Boolean = false) =
        run("HYPRCacheListener.cacheVastAssetForOffer('$adId', '${server.url(path)}', $cancel);")

    private fun commit(adId: String, state: String) =
        run("HYPRCacheListener.commitVastOffer(JSON.stringify($state), '$adId');")

    private fun mediaFile(path: String) = File(context.cacheDir, "preload/" + fileNameFor(server.url(path)))

    /**
     * Each counter gets a different value (1, 2, 3), so every assertion shows which state field
     * reached which offer property.
     */
    private fun stateOf(adId: String, path: String) = """{ identifier: '$adId', url: 'tag-$adId', last_parse_date: '2026-12-16',
        tag_parse_failures: 1, tag_download_failures: 2, vastJSONString: 'markup-$adId', mediaAssetURL: '${server.url(path)}',
        media_download_failures: 3 }"""

    @Test
    fun cachesMediaForOffer() = runBlocking {
        cache("ad1", "/a.mp4")
        // Repeating the same ad and URL downloads nothing more: one server request, one callback,
        // one cached state.
        cache("ad1", "/a.mp4")

        assertEquals("video a", mediaFile("/a.mp4").readText())
        assertEquals(1, server.requests["/a.mp4"])
        assertTrue(handler.findAd("ad1").isCached)
        assertEquals(mapOf("ad1" to true), handler.getCacheStates())
        assertEquals("{\"ad1\":true}", engine.evaluate("states[states.length - 1]"))
        assertEquals(listOf("ad1"), updates)
    }

    @Test
    fun cancelDropsEarlierMediaAndFailureCachesNothing() = runBlocking {
        cache("ad1", "/a.mp4")
        // With cancel true, the earlier URL's record and file go, and only the new URL is cached.
        cache("ad1", "/b.mp4", cancel = true)
        assertNull(handler.fetchAd(server.url("/a.mp4")))
        assertFalse(mediaFile("/a.mp4").exists())
        assertTrue(handler.fetchAd(server.url("/b.mp4"))!!.isCached)

        // A 404 still leaves a record for the URL, so fetchAd finds it.
        cache("ad2", "/missing.mp4")
        val failed = handler.fetchAd(server.url("/missing.mp4"))!!
        assertFalse(failed.isCached)
        assertEquals(1, failed.downloadFailures)
        assertFalse(mediaFile("/missing.mp4").exists())
    }

    @Test
    fun noSpaceCachesNothing() = runBlocking {
        // A byte limit of 0 leaves no room for any file, so the download counts as a failure and
        // nothing is stored; this controller is separate from the one inside the handler.
        val storage = PreloadFileStorage(File(context.cacheDir, "full"), maxBytes = 0)
        val controller = CacheController(context, storage, AssetDownloader(), PreloadModule.createUpdater(engine), scope)
        controller.preloadWithData(server.url("/a.mp4"), "ad1")
        scope.settle()
        assertFalse(controller.findAd("ad1")!!.isCached)
        assertEquals(1, controller.findAd("ad1")!!.downloadFailures)
        assertEquals(0, storage.totalSize)
    }

    @Test
    fun commitsOfferAndKeepsItOnMalformedState() = runBlocking {
        cache("ad1", "/a.mp4")
        commit("ad1", stateOf("ad1", "/a.mp4"))
        // Unparsable state is ignored, so the values committed just before stay in place.
        run("HYPRCacheListener.commitVastOffer('{not json', 'ad1');")

        val offer = handler.getAd("ad1")
        assertEquals("tag-ad1", offer.vastTagUrl)
        assertEquals("2026-12-16", offer.lastParseDate)
        assertEquals(1, offer.tagParseFailures)
        assertEquals(2, offer.tagDownloadFailures)
        assertEquals(server.url("/a.mp4"), offer.mediaAssetUrl)
        assertEquals("markup-ad1", handler.loadAdMarkup("ad1", context))
        // The offer's failure count is 3 because the commit sets it from media_download_failures.
        assertEquals(3, handler.findAd("ad1").downloadFailures)
    }

    @Test
    fun retrievesOfferWithDirective() = runBlocking {
        run("HYPRCacheListener.retrieveVastOffer(JSON.stringify({ id: 'ad1', vast_tag_url: 'tag-1' }));")
        assertEquals("tag-1", handler.getAd("ad1").vastTagUrl)
        assertEquals("tag-1", engine.evaluate("directives[0].url"))
        assertEquals("ad1", engine.evaluate("directives[0].identifier"))

        // Without vast_tag_url, ad1 keeps its earlier URL and ad2 is not added, yet both calls
        // still push a directive, so ad2's directive lands at index 2.
        run("HYPRCacheListener.retrieveVastOffer(JSON.stringify({ id: 'ad1' }));")
        run("HYPRCacheListener.retrieveVastOffer(JSON.stringify({ id: 'ad2' }));")
        assertEquals("tag-1", handler.getAd("ad1").vastTagUrl)
        assertEquals(setOf("ad1"), handler.allAds.keys)
        assertEquals("ad2", engine.evaluate("directives[2].identifier"))
    }

    @Test
    fun removesAndResetsOffers() = runBlocking {
        // Reset reports whether there was anything to clear: false here on an empty cache, true
        // further down with two offers.
        assertEquals(false, engine.evaluate("HYPRCacheListener.resetVastCache()"))
        cache("ad1", "/a.mp4")
        commit("ad1", stateOf("ad1", "/a.mp4"))
        cache("ad2", "/b.mp4")
        commit("ad2", stateOf("ad2", "/b.mp4"))

        // Removing an offer drops both its record and its media file.
        run("HYPRCacheListener.removeVastOffer('ad1');")
        assertEquals(setOf("ad2"), handler.allAds.keys)
        assertNull(handler.findAd("ad1"))
        assertFalse(mediaFile("/a.mp4").exists())

        assertEquals(true, engine.evaluate("HYPRCacheListener.resetVastCache()"))
        assertFalse(handler.hasPreloads())
        assertFalse(mediaFile("/b.mp4").exists())
    }

    @Test
    fun handlerReleasesAndClears() = runBlocking {
        // Releasing a null id returns normally.
        handler.releaseAd(null)
        cache("ad1", "/a.mp4")
        commit("ad1", stateOf("ad1", "/a.mp4"))
        // Release deletes the media file but keeps the offer in allAds; clearPreloads, below,
        // removes both.
        handler.releaseAd("ad1")
        assertFalse(mediaFile("/a.mp4").exists())
        assertEquals(setOf("ad1"), handler.allAds.keys)

        cache("ad2", "/b.mp4")
        handler.clearPreloads()
        assertFalse(handler.hasPreloads())
        assertFalse(mediaFile("/b.mp4").exists())
    }
}
