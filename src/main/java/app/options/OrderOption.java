package app.options;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Vector;

import app.model.TariffOption;

/**
 * An extra option of an order as the server offers it: a switch (TariffInfo) or a choice from a
 * list (TariffList). The code "tariff" marks the list of tariffs.
 * <p>
 * JSON: {"kind": "check" | "list", "code", "name", "value", "selected" (check), "items": [{"id",
 * "name", "comment"}], "selected_id" (list)}.
 */
public abstract class OrderOption {

    protected String code;
    protected String title;

    protected OrderOption(String code, String title) {
        this.code = code;
        this.title = title;
    }

    /** A TariffInfo or TariffList, or null for an unknown kind. */
    public static OrderOption fromJson(JSONObject json) throws JSONException {
        String kind = json.optString("kind", "");
        String code = json.optString("code", "");
        String name = json.optString("name", "");
        if ("check".equalsIgnoreCase(kind)) {
            return new TariffInfo(code, name, json.optBoolean("selected", false), json.optString("value", ""));
        }
        if ("list".equalsIgnoreCase(kind)) {
            Vector items = new Vector();
            JSONArray array = json.optJSONArray("items");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    items.add(new TariffOption(item.getInt("id"), item.optString("name", ""),
                            item.optString("comment", "")));
                }
            }
            return new TariffList(code, name, json.optInt("selected_id", -1), items);
        }
        return null;
    }

    public String getCode() { return code; }
    public String getType() { return code; }
    public String getKey() { return code; }
    public String getTitle() { return title; }

    public abstract boolean isSelected();

    /** Back to the state the server sent. */
    public abstract void reset();

    /** What is sent as option_N: the switch's value, or the list's value with the chosen id. */
    public abstract String getValue();

    /** The text naming the chosen option in the order summary. */
    public abstract String getLabel();

    public abstract JSONObject toJson() throws JSONException;
}
