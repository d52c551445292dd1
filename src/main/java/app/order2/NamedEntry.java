/*
 * Holds an id, a name and an optional comment, built either directly or from JSON. getLabel always
 * returns the stored name, so subclasses that override getName can still reach the raw value.
 */
package app.order2;

import org.json.JSONException;
import org.json.JSONObject;

public class NamedEntry {
    private String name;
    public int itemId;
    private String comment;

    public NamedEntry(int id, String aname, String comment) {
        itemId = id;
        name = aname;
        this.comment = comment;
    }

    /**
     * An entry created from a label alone gets id -1 and an empty comment.
     */
    public NamedEntry(String aname) {
        this(-1, aname, "");
    }

    /**
     * "id" and "name" are required, and either one missing throws JSONException; "comment"
     * defaults to an empty string.
     */
    public static NamedEntry fromJson(JSONObject json) throws JSONException {
        int pid = json.getInt("id");
        String pname = json.getString("name");
        String pcomment = json.has("comment") ? json.getString("comment") : "";
        return new NamedEntry(pid, pname, pcomment);
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public String getLabel() {
        return name;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Same as setComment.
     */
    public void setCustomText(String text) {
        setComment(text);
    }
}
