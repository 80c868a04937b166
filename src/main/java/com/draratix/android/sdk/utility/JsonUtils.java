package com.draratix.android.sdk.utility;

import org.json.JSONObject;

public final class JsonUtils {
    private JsonUtils() {
    }

    /**
     * @return The string under key, or null when the key is missing or holds JSON null.
     */
    public static String getStringOrNull(JSONObject json, String key) {
        if (!json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }
}
