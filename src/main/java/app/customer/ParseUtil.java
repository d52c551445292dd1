package app.customer;

import org.json.JSONObject;

/**
 * A number with its text, read from the server's JSON: a corporate customer or passenger
 * ({"id":..,"name":..}, read as getId/getName) or an auction price or time
 * ({"value":..,"text":..}, read as getValue/getText).
 */
public final class ParseUtil {
    private final int id;
    private final String name;

    public ParseUtil(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The customer or passenger in json, or null when it has no id.
     */
    public static ParseUtil parse(JSONObject json) {
        if (!json.has("id")) {
            return null;
        }
        return new ParseUtil(json.optInt("id"), json.optString("name", ""));
    }

    /**
     * The value object under key in json; a missing one gives 0 and "".
     */
    public static ParseUtil parseValue(JSONObject json, String key) {
        JSONObject value = json.optJSONObject(key);
        return value == null ? new ParseUtil(0, "") : new ParseUtil(value.optInt("value"), value.optString("text", ""));
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return id;
    }

    public String getText() {
        return name;
    }
}
