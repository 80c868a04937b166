package adsdk.internal.text

import org.json.JSONObject
import java.net.URLEncoder

object StringUtils {
    /**
     * Turns a JSON object's text into a form-encoded POST body.
     */
    fun toPostData(json: String): String {
        val params = JSONObject(json)
        return params.keys().asSequence().joinToString("&") {
            URLEncoder.encode(it, "UTF-8") + "=" + URLEncoder.encode(params.get(it).toString(), "UTF-8")
        }
    }
}
