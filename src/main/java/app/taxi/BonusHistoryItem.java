/*
 * Builds one bonus-balance change from a JSON object: parse fills the public date, comment and
 * delta fields, substituting defaults for missing keys.
 */
package app.taxi;

import org.json.JSONObject;

/**
 * One change of the bonus balance: {"date", "comment", "delta"}.
 */
public class BonusHistoryItem {

    public String date;
    public String comment;
    public int delta;

    public static BonusHistoryItem parse(JSONObject json) {
        BonusHistoryItem item = new BonusHistoryItem();
        item.date = json.optString("date", "");
        item.comment = json.optString("comment", "");
        // A missing delta reads as 0; missing text keys read as empty strings.
        item.delta = json.optInt("delta", 0);
        return item;
    }
}
