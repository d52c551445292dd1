/*
 * Wraps the org.json opt getters: each first checks isNull, which is true both for an absent key
 * and for a JSON null, so either gives def; any other value goes through the matching opt method,
 * which also returns def when the value can't be converted.
 */
package util;

import org.json.JSONObject;

/**
 * Reads an optional JSON value: a missing key or a JSON null gives the default.
 */
public final class JsonUtils {
    private JsonUtils() {
    }

    public static String optString(JSONObject json, String key, String def) {
        return json.isNull(key) ? def : json.optString(key, def);
    }

    public static int optInt(JSONObject json, String key, int def) {
        return json.isNull(key) ? def : json.optInt(key, def);
    }

    public static long optLong(JSONObject json, String key, long def) {
        return json.isNull(key) ? def : json.optLong(key, def);
    }

    public static double optDouble(JSONObject json, String key, double def) {
        return json.isNull(key) ? def : json.optDouble(key, def);
    }

    public static boolean optBoolean(JSONObject json, String key, boolean def) {
        return json.isNull(key) ? def : json.optBoolean(key, def);
    }
}
