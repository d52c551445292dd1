package corporate;

import org.json.JSONObject;

/**
 * One entry of a corporate account's balance history.
 */
public class BalanceOperation {

    private final String date;
    private final String name;
    private final double value;

    public BalanceOperation(String date, String name, double value) {
        this.date = date;
        this.name = name;
        this.value = value;
    }

    /** Keys "date", "name", "value"; null when one is missing. */
    public static BalanceOperation fromJson(JSONObject json) {
        if (!json.has("date") || !json.has("name") || !json.has("value")) {
            return null;
        }
        return new BalanceOperation(json.optString("date"), json.optString("name"), json.optDouble("value", 0.0));
    }

    public String getDate() { return date; }
    public String getName() { return name; }
    public double getValue() { return value; }
}
