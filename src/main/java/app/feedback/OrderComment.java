/*
 * Holds one selectable feedback comment for an order: an id, a score, a sort position and its
 * text, all fixed at construction. fromJson needs every key, while the JSONObject constructor
 * fills absent keys with 0 or an empty text. Several getters return the same field under different
 * names, and subclasses override getDisplayText and formatText to change what is shown.
 */
package app.feedback;

import android.content.res.Resources;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderComment {

    public OrderComment(int id, int score, int order, String text) {
        this.commentId = id;
        this.score = score;
        this.text = text;
        this.order = order;
    }

    /**
     * getInt and getString throw JSONException when a key is absent or cannot be converted.
     */
    public static OrderComment fromJson(JSONObject obj) throws JSONException {
        return new OrderComment(obj.getInt("id"), obj.getInt("score"), obj.getInt("order"), obj.getString("text"));
    }

    /**
     * Only absence is defaulted, and a present key that is not a number still throws, so
     * {"text":"Late"} gives id, score and order 0.
     */
    public OrderComment(JSONObject obj) throws JSONException {
        if (obj.has("id")) {
            this.commentId = obj.getInt("id");
        } else {
            this.commentId = 0;
        }
        if (obj.has("score")) {
            this.score = obj.getInt("score");
        } else {
            this.score = 0;
        }
        if (obj.has("order")) {
            this.order = obj.getInt("order");
        } else {
            this.order = 0;
        }
        if (obj.has("text")) {
            this.text = obj.getString("text");
        } else {
            this.text = "";
        }
    }

    public int getCommentId() {
        return commentId;
    }

    public int getId() {
        return commentId;
    }

    public int getOrderView() {
        return order;
    }

    public String getName() {
        return text;
    }

    private final int commentId;
    private final String text;
    private final int score;
    private final int order;

    public String getDisplayText() {
        return getText();
    }

    public String getText() {
        return text;
    }

    public String formatText(Resources resources) {
        return getText();

    }

    public int getOrder() {
        return order;
    }

    public int getScore() {
        return score;
    }
}
