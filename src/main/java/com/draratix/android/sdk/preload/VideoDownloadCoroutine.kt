/*
 * Skips an asset already flagged as cached; otherwise it fetches the asset URL on the IO
 * dispatcher, then passes the result to cacheVideo on the cache controller's scope context, in
 * that order.
 */
package com.draratix.android.sdk.preload

import shared.sdk.core.data.ads.vast.VastMediaAsset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine to download a video and move it to the cache.
 */
internal class VideoDownloadCoroutine(
    private val downloadRequest: VastMediaAsset,
    private val cacheController: CacheController
) {

    suspend fun invokeSuspend() {
        // An asset already marked cached returns at once, with no download.
        if (downloadRequest.isCached) {
            return
        }
        
        // download the file first
        val downloadResult = withContext(Dispatchers.IO) {
            cacheController.downloader.downloadAsset(downloadRequest.url)
        }

        withContext(cacheController.scope.coroutineContext) {
            cacheVideo(downloadResult, downloadRequest, cacheController)
        }
    }
}
