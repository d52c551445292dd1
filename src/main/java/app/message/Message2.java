package app.message;

import org.json.JSONObject;

/**
 * A service desk message or reply: {"id", "title", "body"}.
 */
public class Message2 {

    public int id;
    public String title;
    public String body;

    public Message2(JSONObject json) {
        this.id = json.optInt("id", 0);
        this.title = json.optString("title", "");
        this.body = json.optString("body", "");
    }
}
