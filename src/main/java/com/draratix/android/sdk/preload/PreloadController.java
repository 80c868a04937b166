package com.draratix.android.sdk.preload;

import android.content.Context;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import shared.sdk.core.data.ads.vast.VastMediaAsset;

/**
 * Controller for managing preloaded ads
 */
public interface PreloadController {

    /**
     * Remove all data associated with the preloaded ad.
     */
    Object cancelPreload(String placementName, final Continuation<? super Unit> c);

    /**
     * Load the specified VastAd for the supplied placement name into the ad server model.
     *
     * @param placementName: The placement name for the desired Vast Data.
     * @param data: The json string representation of the `AdData`.
     */
    Object preloadWithData(String placementName, String data, final Continuation<? super Unit> c);

    /**
     * Load the specified VastAd for the supplied placement name into the ad server model.
     *
     * @param placementName: The placement name for the desired Vast Data.
     * @param sdkActivityBaseContext: The base context that is used for preloads
     * @return The markup for the ad to be preloaded, or null if data could not be fetched.
     */
    Object loadAdMarkup(String placementName, Context sdkActivityBaseContext, final Continuation<? super String> c);

    /**
     * Save an ad in the preloader
     *
     * @param placementName: The placement name for the desired Vast Data.
     */
    Object saveAd(String placementName, VastMediaAsset mediaAsset, final Continuation<? super Unit> c);

    /**
     * Get a preloaded ad, if one exists. Give the asset from the preloaded ad object.
     *
     * @param placementName: The placement name for the desired Vast Data.
     * @returns The VastMediaAsset of the preloaded ad, or null if no preload exists.
     */
    Object fetchAd(String placementName, final Continuation<? super VastMediaAsset> c);

    /**
     * Find the asset for an ad with [adId], if one exists.
     *
     * @param adId: The id for the desired ad.
     * @returns The ad if it could be found.
     */
    VastMediaAsset findAd(String adId);

    /**
     * Start a preload if one is needed
     * @param placementName: The placement name for the desired Vast Data.
     */
    Object startPreload(String placementName, final Continuation<? super Unit> c);
}
