package com.draratix.android.sdk.utility

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads media and images for the preload cache.
 */
class AssetDownloader {

    /**
     * Fetches the whole body at url with an HTTP GET, on the IO dispatcher.
     */
    suspend fun downloadAsset(url: String): Result<ByteArray> = withContext(Dispatchers.IO) {
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                if (connection.responseCode !in 200..299) {
                    Result.Failure("HTTP ${connection.responseCode} for $url")
                } else {
                    Result.Success(connection.inputStream.use { it.readBytes() })
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            Result.Failure("Download of $url failed: $e")
        }
    }
}
