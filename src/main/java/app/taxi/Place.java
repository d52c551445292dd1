package app.taxi;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Vector;

import app.geo.GeoPoint2;
import app.ui.list.Address;
import util.StringUtils;

/**
 * One point of an order: its name and full address, kind ("house", "place" ...), coordinates, and
 * what the client adds to it (entrance, comment).
 */
public class Place {

    public int id;
    public String name;
    public String description;
    public double lat;
    public double lon;
    public String type;
    public NameFormat nameFormat;
    public String entrance = "";
    public String comment = "";
    public String building = "";

    public Place(int id, String name, String description, double lat, double lon, String type, NameFormat nameFormat) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.lat = lat;
        this.lon = lon;
        this.type = type;
        this.nameFormat = nameFormat;
    }

    public static Place fromAddress(Address address) {
        return new Place(address.getId(), address.getShortName(), address.getFullName(), address.getLatitude(),
                address.getLongitude(), address.getKind(), address.nameFormat);
    }

    /**
     * Keys: "id", "name", "full_name", "lat", "lon", "type", "format" (NameFormat code), "ent",
     * "comment", "building"; only "lat" and "lon" are required.
     */
    public static Place fromJson(JSONObject json) throws JSONException {
        Place place = new Place(json.optInt("id", 0), json.optString("name", ""), json.optString("full_name", ""),
                json.getDouble("lat"), json.getDouble("lon"), json.optString("type", "house"),
                NameFormat.fromCode(json.optInt("format", 0)));
        place.entrance = json.optString("ent", "");
        place.comment = json.optString("comment", "");
        place.building = json.optString("building", "");
        return place;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("name", name);
        json.put("full_name", description);
        json.put("lat", lat);
        json.put("lon", lon);
        json.put("type", type);
        json.put("format", NameFormat.toCode(nameFormat));
        json.put("ent", entrance);
        json.put("comment", comment);
        json.put("building", building);
        return json;
    }

    /** The shown names of the places, joined with " - ". */
    public static String formatAddresses(Vector places) {
        StringBuilder sb = new StringBuilder();
        if (places != null) {
            for (int i = 0; i < places.size(); i++) {
                if (i > 0) sb.append(" - ");
                sb.append(((Place) places.elementAt(i)).getText());
            }
        }
        return sb.toString();
    }

    public GeoPoint2 getPoint() {
        return new GeoPoint2(lat, lon);
    }

    public GeoPoint2 getGeoPoint() {
        return getPoint();
    }

    /** The names in this place's name format. */
    public String getText() {
        return (nameFormat == null ? NameFormat.Default : nameFormat).format(name, description);
    }

    public String getDisplayName() {
        return getText();
    }

    public String getDisplayName(Context context) {
        return getText();
    }

    /** The address sent to the server: the full address, or the name when there is none. */
    public String getAddressText() {
        return StringUtils.isBlank(description) ? name : description;
    }
}
