package com.draratix.android.sdk.preload;

import android.content.Context;

import java.io.Closeable;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 *  This interface describes the API for any class wishing to store and / or create `Asset`
 *  files on the file system.
 */
public interface PreloadStorage extends Closeable {
    /**
     * Writes given InputStream to file system
     * @param fileName - The name that the file should be saved as.
     * @param inputStream - The data to be written to the file.
     */
    Object writeFile(String fileName, InputStream inputStream, final Continuation<? super Boolean> c);

    /**
     * Return the size of the file at path.
     * @param path - The location of the file to get a size for using a java file.
     */
    Object getFileSize(String path, final Continuation<? super Long> c);

    /**
     * Check if a file at the path supplied exists
     * @param path - The location of the file to look for using a java file.
     */
    Object fileExists(String path, final Continuation<? super Boolean> c);

    /**
     * Delete a file from the file system.
     * @param path - The path that should be deleted
     */
    Object deleteFile(String path, final Continuation<? super Boolean> c);

    /**
     * This function will clean up the preloaded files.
     */
    Object clearAll(final Continuation<? super Unit> c);

    /**
     * The total recorded size of all the cached files.
     */
    long getTotalSize();

    /**
     * Should the device has space for more assets, this function should return true.
     * @return True if the device is using less than the total cache limit. False otherwise.
     */
    Object hasSpaceAvailable(final Continuation<? super Boolean> c);

    /**
     * Resolves a filename to an absolute file path
     */
    Object resolveFilePath(String filename, final Context context, final Continuation<? super String> c);
}
