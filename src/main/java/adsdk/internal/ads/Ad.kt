package adsdk.internal.ads

import com.draratix.android.sdk.utility.Result
import org.json.JSONException
import org.json.JSONObject
import shared.sdk.core.data.errors.ClientErrorController

/**
 * An ad that the ad script hands over as JSON.
 */
interface Ad {
    object Parser {
        /**
         * Parses an ad's JSON; a malformed ad gives a failure, reported when reportErrors is true.
         */
        fun parse(json: String, reportErrors: Boolean, clientErrorController: ClientErrorController): Result<Ad> = try {
            val ad = JSONObject(json)
            val attributes = ad.getJSONObject("attributes")
            Result.Success(MraidAd(ad.getString("url"), MraidAd.Attributes(attributes.getString("identifier"), attributes.getLong("page_hold_seconds"))))
        } catch (e: JSONException) {
            if (reportErrors) {
                clientErrorController.sendClientError("Could not parse ad: ${e.message}")
            }
            Result.Failure(e.message ?: "Could not parse ad")
        }
    }
}

/**
 * An MRAID ad: a page at [url] that is held for [Attributes.pageHoldSeconds] once preloaded.
 */
class MraidAd(val url: String, val attributes: Attributes) : Ad {
    class Attributes(private val identifier: String, private val pageHoldSeconds: Long) {
        fun identifier() = identifier
        fun pageHoldSeconds() = pageHoldSeconds
    }
}
