/*
 * Exposes this object to the JavaScript engine as a global so script code can drive ad preloading:
 * caching VAST offers and their media assets, preloading MRAID ads into web views kept per
 * placement, and caching images. Most entry points return at once and do their work in a coroutine
 * launched on the injected scope, so script calls are not blocked and finish in whatever order
 * that scope's dispatcher runs them. VAST state lives in cacheController, keyed by ad id for
 * offers and by media URL for assets. MRAID state lives in mraidController's mraidWebViews map,
 * keyed by placement name.
 */
package com.draratix.android.sdk.preload

import android.content.Context
import android.util.DisplayMetrics

import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.utility.DisplayUtils
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.ImageCacheManager
import com.draratix.android.sdk.utility.JsonUtils
import com.draratix.android.sdk.utility.Result
import adsdk.internal.ads.Ad
import adsdk.internal.ads.MraidAd
import shared.sdk.core.data.errors.ClientErrorController
import adsdk.internal.text.StringUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import org.json.JSONObject

import kotlin.coroutines.CoroutineContext

/**
 * screenWidth and screenHeight default to the display size converted from pixels to dp.
 * coroutineScope supplies the context that every launch in this class runs on.
 */
internal class CacheListener(private val jsEngine: JsEngine,
                             private val clientErrorController: ClientErrorController,
                             private val cacheController: PreloadHandler,
                             private val mraidController: MraidPreloader,
                             private val imageCacheManager: ImageCacheManager,
                             applicationContext: Context,
                             displayMetrics: DisplayMetrics = applicationContext.resources.displayMetrics,
                             private val screenWidth: Int = DisplayUtils.pixelsToDp(displayMetrics.widthPixels, applicationContext),
                             private val screenHeight: Int = DisplayUtils.pixelsToDp(displayMetrics.heightPixels, applicationContext),
                             private val coroutineScope: CoroutineScope): CoroutineScope {

    init {
        // Registration happens during construction, so script can call into this object as soon as
        // the constructor finishes.
        jsEngine.exposeToGlobal(this, "HYPRCacheListener")
    }

    /**
     * Preloads the Vast media asset for the given ad, optionally cancelling its existing downloads first.
     */
    @RetainMethodSignature
    fun cacheVastAssetForOffer(adId: String, assetURL: String, cancelExistingDownloads: Boolean) {
        DraraTixLog.d("cacheVastAssetForOffer adId=$adId cancelExistingDownloads=$cancelExistingDownloads")
        launch {
            if (cancelExistingDownloads) {
                // The ad is released before the new preload starts, so the existing downloads for
                // adId are dropped before the new asset is fetched.
                cacheController.releaseAd(adId)
            }
            cacheController.preloadWithData(assetURL, adId)
        }
    }

    @RetainMethodSignature
    fun clearPreloadedMraid(placementName: String) {
        // This is the same release call onMraidOfferToPreload makes when a different ad replaces
        // the one held for a placement.
        mraidController.onPreloadResult(placementName, true)
    }

    @RetainMethodSignature
    fun commitVastOffer(adState: String, adId: String) {
        DraraTixLog.d("commitVastOffer offerState=$adState adId=$adId")
        launch {
            val vastOffer = cacheController.getAd(adId)
            // org.json throws on malformed text, and getString and getInt throw on missing keys.
            // Either way the coroutine stops before storeAd, so a bad state string leaves the
            // stored offer unchanged.
            val offerStateJSONObject = JSONObject(adState)

            vastOffer.identifier = offerStateJSONObject.getString("identifier")
            vastOffer.vastTagUrl = JsonUtils.getStringOrNull(offerStateJSONObject, "url")
            vastOffer.lastParseDate = JsonUtils.getStringOrNull(offerStateJSONObject, "last_parse_date")
            vastOffer.tagParseFailures = offerStateJSONObject.getInt("tag_parse_failures")
            vastOffer.tagDownloadFailures = offerStateJSONObject.getInt("tag_download_failures")
            vastOffer.vastJsonString = JsonUtils.getStringOrNull(offerStateJSONObject, "vastJSONString")
            vastOffer.mediaAssetUrl = JsonUtils.getStringOrNull(offerStateJSONObject, "mediaAssetURL")

            // The asset cached under the offer's identifier only gets its url replaced when
            // mediaAssetURL is present. Its failure count falls back to 0 when
            // media_download_failures is absent.
            vastOffer.assetCache.findAd(vastOffer.identifier)?.let {
                JsonUtils.getStringOrNull(offerStateJSONObject, "mediaAssetURL")
                    ?.also { mediaAssetUrl ->
                        it.url = mediaAssetUrl
                    }
                it.downloadFailures = offerStateJSONObject.optInt("media_download_failures", 0)
            }

            // The offer is stored first. The media asset is then looked up and saved under
            // mediaAssetUrl, so an offer without that URL never touches the asset store.
            cacheController.storeAd(adId, vastOffer)
            vastOffer.mediaAssetUrl?.let {
                val mediaAsset = cacheController.fetchAd(it)
                mediaAsset.downloadFailures = offerStateJSONObject.optInt("media_download_failures")
                JsonUtils.getStringOrNull(offerStateJSONObject, "mediaAssetURL")?.let { mediaAssetUrl ->
                    mediaAsset.url = mediaAssetUrl
                }
                cacheController.saveAd(it, mediaAsset)
            }
        }
    }

    @RetainMethodSignature
    fun onMraidOfferToPreload(adJSONString: String, placementName: String, modalTimeoutDuration: Long, catalogFrameParams: String) {
        launch {
            // Any parse result other than Success ends the call silently, leaving any web view
            // already preloaded for the placement untouched.
            val offerResult = Ad.Parser.parse(adJSONString, true, clientErrorController)
            if (offerResult !is Result.Success) {
                return@launch
            }
            val offer = offerResult.value as MraidAd

            mraidController.mraidWebViews[placementName]?.run {
                if (preloadData?.attributes?.identifier() == offer.attributes.identifier()) {
                    // The same ad is already preloaded: only restart its page hold timer.
                    preloadData?.let {
                        // pageHoldSeconds is converted to milliseconds, so for example 30 seconds
                        // gives a 30000 ms timer.
                        startPageHoldTimer(it.attributes.pageHoldSeconds() * 1000)
                    }
                    return@launch
                } else {
                    // A different ad is preloaded for this placement: release it and preload the new one.
                    mraidController.onPreloadResult(placementName, true)
                }
            }

            // A fresh web view is built and put into the map before loading starts, so a later
            // call for the same placement finds it and can compare identifiers.
            val preloadedWebView = mraidController.mraidWebViewFactory.create(mraidController.applicationContext, placementName, modalTimeoutDuration, mraidController, mraidController.scope)
            mraidController.mraidWebViews[placementName] = preloadedWebView
            DraraTixLog.d("preloadMraidOffer for placement ${preloadedWebView.placementName}")
            preloadedWebView.preloadData = offer
            // hasLoaded is reset because the new view has not finished its page yet. The
            // page-ready callback is what tracks that.
            preloadedWebView.hasLoaded = false
            preloadedWebView.startPageHoldTimer(offer.attributes.pageHoldSeconds() * 1000)
            preloadedWebView.webView.initialize(preloadedWebView.placementName)
            // catalogFrameParams is converted by StringUtils into the body sent with the POST
            // request for the ad URL.
            val postData = StringUtils.toPostData(catalogFrameParams).toByteArray()
            preloadedWebView.webView.view.postUrl(offer.url, postData)
            preloadedWebView.webView.pageReadyCallback = PageReadyCallback(preloadedWebView)
        }
    }

    @RetainMethodSignature
    fun preloadPortraitImage(portraitUrl: String, closeXMargin: Int, closeYMargin: Int, closeImageWasTouchUpInside: Boolean?) {
        launch {
            // Caching runs in the background. Only the URL affects what gets cached.
            imageCacheManager.cacheImage(portraitUrl)
        }
    }

    @RetainMethodSignature
    fun preloadUIImage(url: String, prerollWidth: Int, prerollHeight: Int, prerollContinueWhenFinished: Float?, prerollDisplayMode: Boolean?, xOffset: Int?, yOffset: Int?) {
        launch {
            imageCacheManager.cacheImage(url)
        }
    }

    @RetainMethodSignature
    fun removeVastOffer(adId: String) {
        launch {
            cacheController.removeAd(adId)
        }
    }

    @RetainMethodSignature
    fun resetVastCache(): Boolean {
        DraraTixLog.d("resetVastCache")
        // Unlike the other entry points, this blocks the calling thread until the IO work
        // finishes, because script needs the result returned directly: whether the cache held
        // anything before it was cleared.
        return runBlocking(Dispatchers.IO) {
            cacheController.hasPreloads().also { cacheController.clearPreloads() }
        }
    }

    @RetainMethodSignature
    fun retrieveVastOffer(adToPreload: String) {
        launch {
            val adToPreloadJSONObject = JSONObject(adToPreload)
            val adId = adToPreloadJSONObject.getString("id")
            val offer = cacheController.getAd(adId)

            // optString returns an empty string when the key is missing, so this skips both an
            // absent URL and an unchanged one. For example, stored "a" with incoming "b" is saved,
            // while incoming "" or "a" is not.
            adToPreloadJSONObject.optString("vast_tag_url").takeIf {
                it.isNotEmpty() && it != offer.vastTagUrl
            }?.let {
                // Store the changed vast tag url on the offer
                offer.vastTagUrl = it
                cacheController.storeAd(adId, offer)
            }

            offer.directive().let {
                // The JSON object's text and the offer's directive are placed straight into the
                // script call, which runs without waiting for a result.
                jsEngine.evaluateAsync("HYPRPreloadController.cachedVastOfferWithDirective($adToPreloadJSONObject, $it)")
            }
        }
    }


    /**
     * This delegates to the injected scope, so every launch above uses that scope's dispatcher and
     * job, and cancelling the scope cancels any pending preload work.
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext
}
