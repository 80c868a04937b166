package com.draratix.android.sdk.utility;

import org.json.JSONObject;

public final class JsonUtils {
    private JsonUtils() {
    }

    /**
     * @return The string under key, or null when the key is missing or holds JSON null.
     */
    public static String getStringOrNull(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }
}
