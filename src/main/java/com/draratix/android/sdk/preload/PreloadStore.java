package com.draratix.android.sdk.preload;

import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import shared.sdk.core.data.ads.vast.VastOffer;

import org.json.JSONException;

/**
 * This interface provides access over any available ads.
 */
public interface PreloadStore {
    /**
     * Check if a valid Ad for the supplied Placement name exists.
     *
     * Note: This will return for placements that have an ad cached.
     *
     * @param placementName: The placement name for the desired Vast Data.
     * @returns The `VastOffer` if there is a valid Ad Markup for the supplied placement name.
     */
    VastOffer getAd(final String placementName);

    /**
     * Store an Ad for a placement name.
     *
     * @param placementName: The placement name to store this data against.
     * @param ad: The VastOffer to cache.
     */
    Object storeAd(final String placementName, VastOffer ad, final Continuation<? super Unit> c) throws JSONException;

    /**
     * Remove a cached ad in the PreloadStorage for the provided placement name.
     *
     * @param placementName: The placement name for the VastAd that should be cleared.
     */
    Object removeAd(final String placementName, final Continuation<? super Unit> c);

    /**
     * Get a map of stored Ads.
     *
     * This should be a map of placement name to VastOffer.
     *
     * @returns `Map<String, VastOffer>`: The map of `VastOffer` objects stored in the internal preloaded cache
     */
    Map<String, VastOffer> getAllAds();

    /**
     * Get the state of whether or not stored Ads are valid and cached.
     *
     * This should be a map of placement name to whether or not the cache is valid.
     *
     * @returns A map containing placement name as keys and whether or not they are cached values.
     */
    Object getCacheStates(final Continuation<? super Map<String, Boolean>> c);
}
