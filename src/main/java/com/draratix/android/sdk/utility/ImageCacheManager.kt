package com.draratix.android.sdk.utility

import android.content.Context
import com.draratix.android.sdk.preload.PreloadStorage
import com.draratix.android.sdk.preload.fileNameFor

/**
 * Keeps the ad's images in the app's cache directory, through [storage].
 */
class ImageCacheManager(
    private val applicationContext: Context,
    private val downloader: AssetDownloader,
    private val storage: PreloadStorage
) {

    /**
     * Downloads the image at url, unless it is cached already.
     */
    suspend fun cacheImage(url: String) {
        val fileName = fileNameFor(url)
        if (storage.fileExists(storage.resolveFilePath(fileName, applicationContext))) {
            return
        }
        when (val result = downloader.downloadAsset(url)) {
            is Result.Success -> storage.writeFile(fileName, result.value.inputStream())
            is Result.Failure -> DraraTixLog.e("Image not cached: ${result.message}")
        }
    }
}
