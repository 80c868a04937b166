/*
 * Holds the preload state behind PreloadHandler: offers in ads, media assets in assets, and
 * running media downloads in downloads, keyed by the same URL as their asset. startPreload skips a
 * URL that is cached or already downloading. cacheVideo records a download's outcome, pushes
 * getCacheStates to cacheStateUpdater as JSON and then names the ad to callback. Removing or
 * cancelling an ad drops its assets, their downloads and their stored files.
 */
package com.draratix.android.sdk.preload

import android.content.Context
import com.draratix.android.sdk.utility.AssetDownloader
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject
import shared.sdk.core.data.ads.vast.VastMediaAsset
import shared.sdk.core.data.ads.vast.VastOffer
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the VAST offers by ad id and their media assets by media URL, downloads the media in
 * [scope] and stores it through [storage].
 */
class CacheController(
    private val applicationContext: Context,
    val storage: PreloadStorage,
    val downloader: AssetDownloader,
    val cacheStateUpdater: CacheStateUpdater,
    val scope: CoroutineScope
) : PreloadHandler {
    private val ads = ConcurrentHashMap<String, VastOffer>()
    private val assets = ConcurrentHashMap<String, VastMediaAsset>()
    /**
     * Keyed like assets, by media URL; an entry lives from launch until its job completes.
     */
    private val downloads = ConcurrentHashMap<String, Job>()
    internal var callback: PreloadCallback? = null

    /**
     * A missing offer gives a fresh VastOffer with the id as identifier, which is not stored until
     * storeAd.
     */
    override fun getAd(placementName: String): VastOffer = ads[placementName] ?: VastOffer(placementName, this)

    override suspend fun storeAd(placementName: String, ad: VastOffer) {
        ads[placementName] = ad
    }

    override suspend fun removeAd(placementName: String) {
        releaseAd(placementName)
        ads.remove(placementName)
    }

    override fun getAllAds(): Map<String, VastOffer> = HashMap(ads)

    /**
     * Ad ids from offers and assets, with duplicates merged; an id is true only when its first
     * matching asset is cached. For example, offer a1 with no asset plus a cached asset of a2 give
     * a1 false and a2 true.
     */
    override suspend fun getCacheStates(): Map<String, Boolean> =
        (ads.keys + assets.values.map { it.adId }).associateWith { findAd(it)?.isCached == true }

    /**
     * A null id matches no asset, since every asset has a non-null ad id.
     */
    override suspend fun cancelPreload(placementName: String?) {
        assets.filterValues { it.adId == placementName }.forEach { (url, asset) ->
            downloads.remove(url)?.cancel()
            storage.deleteFile(storage.resolveFilePath(fileNameFor(asset.url), applicationContext))
            assets.remove(url)
        }
    }

    override suspend fun preloadWithData(placementName: String, data: String) {
        assets.putIfAbsent(placementName, VastMediaAsset(placementName, data))
        startPreload(placementName)
    }

    override suspend fun loadAdMarkup(placementName: String, sdkActivityBaseContext: Context): String? =
        ads[placementName]?.vastJsonString

    override suspend fun saveAd(placementName: String, mediaAsset: VastMediaAsset) {
        assets[placementName] = mediaAsset
    }

    override suspend fun fetchAd(placementName: String): VastMediaAsset? = assets[placementName]

    override fun findAd(adId: String): VastMediaAsset? = assets.values.firstOrNull { it.adId == adId }

    override suspend fun startPreload(placementName: String) {
        val asset = assets[placementName] ?: return
        if (asset.isCached || downloads.containsKey(placementName)) {
            return
        }
        // The lazy start lets the job be registered and its completion hook attached before it
        // runs, so a fast finish cannot leave a stale entry.
        val job = scope.launch(start = CoroutineStart.LAZY) {
            VideoDownloadCoroutine(asset, this@CacheController).invokeSuspend()
        }
        downloads[placementName] = job
        // Removes the entry only while it still maps to this job, so a newer download for the URL
        // is kept.
        job.invokeOnCompletion { downloads.remove(placementName, job) }
        job.start()
    }

    override suspend fun releaseAd(placementName: String?) = cancelPreload(placementName)

    override suspend fun hasPreloads(): Boolean = ads.isNotEmpty() || assets.isNotEmpty()

    /**
     * Downloads are cancelled before files and maps are cleared; each job's completion hook then
     * removes it from downloads.
     */
    override suspend fun clearPreloads() {
        downloads.values.forEach { it.cancel() }
        storage.clearAll()
        assets.clear()
        ads.clear()
    }

    override fun setCallback(callback: PreloadCallback) {
        this.callback = callback
    }

    override fun close() {
        downloads.values.forEach { it.cancel() }
        storage.close()
    }
}

/**
 * Stores a downloaded media body and marks its asset cached, or counts a failure; then tells the
 * JS layer the cache states and the callback the ad whose media changed.
 */
internal suspend fun cacheVideo(result: Result<ByteArray>, asset: VastMediaAsset, cacheController: CacheController) {
    val storage = cacheController.storage
    // Short-circuits: a failed download is never written, and a write is tried only while storage
    // reports space.
    if (result is Result.Success && storage.hasSpaceAvailable() &&
        storage.writeFile(fileNameFor(asset.url), result.value.inputStream())) {
        asset.isCached = true
    } else {
        DraraTixLog.e("Media for ${asset.adId} not cached: " + ((result as? Result.Failure)?.message ?: "no space, or the write failed"))
        // Counted on the asset, which directive reports as media_download_failures.
        asset.downloadFailures++
    }
    // The map becomes JSON object text, for example {"a1":true}.
    cacheController.cacheStateUpdater.updateCacheState(JSONObject(cacheController.getCacheStates()).toString())
    cacheController.callback?.onPreloadUpdate(asset.adId)
}
