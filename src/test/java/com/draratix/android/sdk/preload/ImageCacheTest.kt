/*
 * Drives image preloading through the script API: a TestServer serves one image, HYPRCacheListener
 * calls queue downloads on a scope bound to one looper thread, and settle waits for that work
 * before the files under cacheDir/images and the server's request counts are checked.
 */
package com.draratix.android.sdk.preload

import com.draratix.android.sdk.TestServer
import com.draratix.android.sdk.core.js.QuickJsEngine
import com.draratix.android.sdk.looperDispatcher
import com.draratix.android.sdk.preloadScope
import com.draratix.android.sdk.settle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageCacheTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = TestServer(mapOf("/close.png" to byteArrayOf(1, 2, 3)))
    private val dispatcher = looperDispatcher()
    private val scope = preloadScope(dispatcher)
    /**
     * The layer's return value is dropped; it is built only so that the engine gains the
     * HYPRCacheListener object the tests call.
     */
    private val engine = QuickJsEngine(dispatcher).also { createPreloadLayer(context, it, scope) }

    @After
    fun tearDown() = server.close()

    private fun image(path: String) = File(context.cacheDir, "images/" + fileNameFor(server.url(path)))

    @Test
    fun cachesImageOnce() {
        engine.evaluate("HYPRCacheListener.preloadUIImage('${server.url("/close.png")}', 50, 50, 1.5, null, 0, null);")
        scope.settle()
        // A second image call for the same URL finds it already cached, so the server sees one
        // request in total.
        engine.evaluate("HYPRCacheListener.preloadPortraitImage('${server.url("/close.png")}', 10, 10, true);")
        scope.settle()
        assertEquals(listOf<Byte>(1, 2, 3), image("/close.png").readBytes().toList())
        assertEquals(1, server.requests["/close.png"])
    }

    @Test
    fun failingImageCachesNothing() {
        // The server answers 404 for any path it does not hold, so this download fails.
        engine.evaluate("HYPRCacheListener.preloadPortraitImage('${server.url("/missing.png")}', 10, 10, null);")
        scope.settle()
        assertFalse(image("/missing.png").exists())
        assertTrue(ShadowLog.getLogsForTag("DraraTix").any { it.msg.startsWith("Image not cached") })
    }
}
