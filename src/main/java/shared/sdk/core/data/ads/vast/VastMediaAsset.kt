package shared.sdk.core.data.ads.vast

/**
 * The media file of a VAST ad, kept by its URL.
 */
class VastMediaAsset(var url: String, val adId: String) {
    var downloadFailures = 0
    var isCached = false
}
