/*
 * Combines preload control, ad storage and closing into one handler contract. It adds whole-cache
 * operations, a release that drops a placement's preloaded ad, and an optional lifecycle callback.
 * PreloadHandlerDefaults supplies the default argument for releaseAd.
 */
package com.draratix.android.sdk.preload;

import java.io.Closeable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Interface for handling preloading content ahead of presentation.
 */
public interface PreloadHandler extends PreloadController, PreloadStore, Closeable {

    /**
     * Get a preloaded ad, if one exists. Remove the preloaded ad from the manager, and delete
     * everything associated with the preloaded ad.
     *
     * @param placementName: The placement name for the desired Vast Data.
     */
    Object releaseAd(String placementName, final Continuation<? super Unit> c);

    /**
     * Determine if the PreloadHandler may have cached data in it's internal preloaded cache.
     *
     * @returns True if the data may be cached, otherwise false.
     */
    Object hasPreloads(final Continuation<? super Boolean> c);

    /**
     * Clear all data that may have previously been stored in the PreloadHandler's internal
     * preloaded cache.
     */
    Object clearPreloads(final Continuation<? super Unit> c);

    /**
     * Optional delegate that is called w/ certain events during the preload lifecycle
     */
    void setCallback(PreloadCallback callback);

    /**
     * Default parameter implementation
     */
    final class PreloadHandlerDefaults {
        /**
         * Fills in defaulted arguments: bit 1 of mask replaces placementName with null, and the
         * last parameter is not read. For example, mask 1 calls handler.releaseAd(null, c), while
         * mask 0 passes the name through unchanged.
         */
        public static Object releaseAd(PreloadHandler handler, String placementName, final Continuation<? super Unit> c, int mask, Object obj) {
            if ((mask & 1) != 0) {
                placementName = null;
            }

            return handler.releaseAd(placementName, c);
        }
    }
}
