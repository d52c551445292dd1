package app.ui.list;

import org.json.JSONException;
import org.json.JSONObject;

import app.taxi.NameFormat;

/**
 * An address found by a search or kept in a list: short and full name, kind ("house", "place",
 * "street" ...) and coordinates.
 */
public class Address {

    int id;
    String fullName;
    String shortName;
    String kind;
    double latitude;
    double longitude;
    public NameFormat nameFormat;
    String title;
    String subtitle;

    public Address(int id, String fullName, String shortName, String kind, double latitude, double longitude) {
        this(id, fullName, shortName, kind, latitude, longitude, NameFormat.Default);
    }

    public Address(int id, String fullName, String shortName, String kind, double latitude, double longitude,
                   NameFormat nameFormat) {
        this.id = id;
        this.fullName = fullName;
        this.shortName = shortName;
        this.kind = kind;
        this.latitude = latitude;
        this.longitude = longitude;
        this.nameFormat = nameFormat;
    }

    /**
     * Reads the keys of a place: "name", "full_name", "lat", "lon"; "id" and "kind" are optional.
     */
    public static Address fromJson(JSONObject json) throws JSONException {
        return new Address(json.optInt("id", 0), json.optString("full_name", ""), json.optString("name", ""),
                json.optString("kind", "place"), json.getDouble("lat"), json.getDouble("lon"));
    }

    public int getId() { return id; }
    public String getFullName() { return fullName; }
    public String getShortName() { return shortName; }
    public String getKind() { return kind; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }

    public String getFormattedName() {
        return (nameFormat == null ? NameFormat.Default : nameFormat).format(shortName, fullName);
    }

    public void setTitle(String title) { this.title = title; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

    /** The title when one was set, the formatted name otherwise. */
    public String getFullAddress() {
        return title != null ? title : getFormattedName();
    }
}
