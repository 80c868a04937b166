package com.draratix.android.sdk.preload

import android.content.Context
import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.utility.AssetDownloader
import com.draratix.android.sdk.utility.ImageCacheManager
import kotlinx.coroutines.CoroutineScope
import shared.sdk.core.data.errors.ClientErrorController
import java.io.File

/**
 * Creates the preload layer and exposes it to the ad script of [jsEngine] as `HYPRCacheListener`.
 * Its work runs in [scope]; media and images go to folders of the app's cache directory.
 *
 * @return The handler that holds the preloaded VAST offers and media.
 */
fun createPreloadLayer(context: Context, jsEngine: JsEngine, scope: CoroutineScope): PreloadHandler {
    val applicationContext = context.applicationContext
    val clientErrorController = ClientErrorController()
    val downloader = AssetDownloader()
    val cacheController = CacheController(
        applicationContext,
        PreloadFileStorage(File(applicationContext.cacheDir, "preload")),
        downloader,
        PreloadModule.createUpdater(jsEngine),
        scope
    )
    val mraidPreloader = MraidPreloader(applicationContext, null, clientErrorController, scope, null, 0x12)
    val imageCacheManager = ImageCacheManager(
        applicationContext,
        downloader,
        PreloadFileStorage(File(applicationContext.cacheDir, "images"))
    )
    CacheListener(jsEngine, clientErrorController, cacheController, mraidPreloader, imageCacheManager,
        applicationContext, coroutineScope = scope)
    return cacheController
}
