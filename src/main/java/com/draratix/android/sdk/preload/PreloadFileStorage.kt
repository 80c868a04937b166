/*
 * Stores preload files flat in one folder, named by fileNameFor: the SHA-1 of the URL's UTF-8
 * bytes as 40 lowercase hex characters, so one URL always maps to the same file.
 */
package com.draratix.android.sdk.preload

import android.content.Context
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest

/**
 * The name under which the file downloaded from url is stored.
 */
fun fileNameFor(url: String): String =
    MessageDigest.getInstance("SHA-1").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }

/**
 * Stores preloaded files in one folder, which holds at most [maxBytes].
 */
class PreloadFileStorage(private val directory: File, private val maxBytes: Long = 100L * 1024 * 1024) : PreloadStorage {

    override suspend fun writeFile(fileName: String, inputStream: InputStream): Boolean = try {
        directory.mkdirs()
        // An existing file of the same name is overwritten.
        File(directory, fileName).outputStream().use { inputStream.copyTo(it) }
        true
    } catch (e: IOException) {
        false
    }

    override suspend fun getFileSize(path: String): Long = File(path).length()

    override suspend fun fileExists(path: String): Boolean = File(path).exists()

    override suspend fun deleteFile(path: String): Boolean = File(path).delete()

    override suspend fun clearAll() {
        directory.listFiles()?.forEach { it.delete() }
    }

    /**
     * Sums direct entries only; a missing folder counts as 0.
     */
    override fun getTotalSize(): Long = directory.listFiles()?.sumOf { it.length() } ?: 0

    /**
     * Checks the current total, not the size of the coming write; the default limit is 104857600
     * bytes.
     */
    override suspend fun hasSpaceAvailable(): Boolean = totalSize < maxBytes

    override suspend fun resolveFilePath(filename: String, context: Context): String = File(directory, filename).absolutePath

    override fun close() {
    }
}
