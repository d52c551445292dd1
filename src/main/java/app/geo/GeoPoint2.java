package app.geo;

import org.json.JSONException;
import org.json.JSONObject;

import app.taxi.AppSettings;

/**
 * A point in degrees. EMPTY (0, 0) stands for "no point", UNDEFINED (NaN) for "not resolved yet".
 */
public class GeoPoint2 {

    public static final GeoPoint2 EMPTY = new GeoPoint2(0.0, 0.0);
    public static final GeoPoint2 UNDEFINED = new GeoPoint2(Double.NaN, Double.NaN);

    public double latitude;
    public double longitude;

    public GeoPoint2(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Reads "lat,lon" with dot decimals, the form the server sends for city coordinates.
     */
    public GeoPoint2(String coords) {
        String[] parts = coords.split(",");
        this.latitude = Double.parseDouble(parts[0].trim());
        this.longitude = Double.parseDouble(parts[1].trim());
    }

    /**
     * Reads {"lat": .., "lon": ..} under key; EMPTY when the key is absent.
     */
    public static GeoPoint2 fromJson(JSONObject json, String key) throws JSONException {
        if (!json.has(key) || json.isNull(key)) {
            return EMPTY;
        }
        JSONObject pos = json.getJSONObject(key);
        return new GeoPoint2(pos.getDouble("lat"), pos.getDouble("lon"));
    }

    public static boolean isUndefined(GeoPoint2 point) {
        return point == null || Double.isNaN(point.latitude) || Double.isNaN(point.longitude);
    }

    public static boolean isEmpty(GeoPoint2 point) {
        return isUndefined(point) || point.latitude == 0.0 && point.longitude == 0.0;
    }

    public static boolean isMissing(GeoPoint2 point) {
        return isEmpty(point);
    }

    /**
     * Called on new city coordinates with the previous ones: when the city moved, the map opens
     * at the new city unless a location of the user is stored.
     */
    public void notifyCoordsChanged(GeoPoint2 previous) {
        if (isEmpty(previous) || previous.latitude != latitude || previous.longitude != longitude) {
            AppSettings.defaultMapCenter = new org.osmdroid.util.GeoPoint(latitude, longitude);
        }
    }
}
