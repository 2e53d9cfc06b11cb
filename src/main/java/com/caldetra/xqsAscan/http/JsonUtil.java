package com.caldetra.xqsAscan.http;

import org.json.JSONObject;

public class JsonUtil {

    /**
     * The string under key, or "" when the key is absent or holds null, so a list can show it.
     */
    public static String GetJsonObjStringValue(JSONObject obj, String key) {
        if (obj.isNull(key)) {
            return "";
        }
        return obj.optString(key);
    }
}
