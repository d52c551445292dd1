package app.trip;

import org.json.JSONObject;

/**
 * One trip of a corporate report.
 */
public class TripInfo {

    public String date;
    public String addrFrom;
    public String addrTo;
    public String customer;
    public String passenger;
    public double value;

    /**
     * Keys "date", "from" and "cost" are required (null without them); "to", "customer" and
     * "passenger" are optional.
     */
    public static TripInfo fromJson(JSONObject json) {
        if (!json.has("date") || !json.has("from") || !json.has("cost")) {
            return null;
        }
        TripInfo trip = new TripInfo();
        trip.date = json.optString("date", "");
        trip.addrFrom = json.optString("from", "");
        trip.addrTo = json.optString("to", "");
        trip.customer = json.optString("customer", "");
        trip.passenger = json.optString("passenger", "");
        trip.value = json.optDouble("cost", 0.0);
        return trip;
    }
}
