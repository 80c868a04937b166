package shared.sdk.core.data.ads.vast

import com.draratix.android.sdk.preload.PreloadController
import org.json.JSONObject

/**
 * The state of a VAST offer that the ad script commits, kept by ad id. Its media asset is found
 * through [assetCache].
 */
class VastOffer(var identifier: String, val assetCache: PreloadController) {
    var vastTagUrl: String? = null
    var lastParseDate: String? = null
    var tagParseFailures = 0
    var tagDownloadFailures = 0
    var vastJsonString: String? = null
    var mediaAssetUrl: String? = null

    /**
     * The offer's state as JSON object text, under the keys that the ad script commits it with.
     */
    fun directive(): String = JSONObject()
        .put("identifier", identifier)
        .put("url", vastTagUrl)
        .put("last_parse_date", lastParseDate)
        .put("tag_parse_failures", tagParseFailures)
        .put("tag_download_failures", tagDownloadFailures)
        .put("vastJSONString", vastJsonString)
        .put("mediaAssetURL", mediaAssetUrl)
        .put("media_download_failures", assetCache.findAd(identifier)?.downloadFailures)
        .toString()
}
