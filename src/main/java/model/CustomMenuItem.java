/*
 * Holds a drawer entry's title and link as fixed fields. fromJson reads them from a JSON object
 * and uses an empty string for a missing key.
 */
package model;

import org.json.JSONObject;

/**
 * A drawer entry that opens a link: {"title", "url"}.
 */
public class CustomMenuItem {

    private final String title;
    private final String url;

    public CustomMenuItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public static CustomMenuItem fromJson(JSONObject json) {
        return new CustomMenuItem(json.optString("title", ""), json.optString("url", ""));
    }

    public String getTitle() { return title; }
    public String getUrl() { return url; }
}
