package api.response;

import org.json.JSONObject;

import app.geo.GeoPoint2;
import app.network.HttpRequest;

/**
 * The region server for a point or a pair of ids (get_by_geo, get_by_id): id_org, id_disp (0 when
 * no server serves it), address (host:port of the region server), lat, lon, radius_meters,
 * bonuses_factor, addr_search_mode, url_about, url_become_driver; all optional.
 */
public class TripSettingsResponse extends JsonAnswer {
    public int originId;
    public int destinationId;
    public String address;
    public GeoPoint2 location;
    public int radius;
    public double bonusFactor;
    public int addressSearchMode;
    public String aboutUrl;
    public String becomeDriverUrl;

    public TripSettingsResponse(String json) {
        super(json);
    }

    /** The reply of a request (its body) or a reply text. */
    public static TripSettingsResponse from(Object object) {
        if (object instanceof HttpRequest)
            return new TripSettingsResponse(((HttpRequest) object).getBody());
        if (!(object instanceof String))
            throw new IllegalArgumentException();
        return new TripSettingsResponse((String) object);
    }

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        super.parseResponse(json);
        originId = json.optInt("id_org");
        destinationId = json.optInt("id_disp");
        address = json.optString("address");
        location = json.has("lat") && json.has("lon") ? new GeoPoint2(json.getDouble("lat"), json.getDouble("lon")) : GeoPoint2.EMPTY;
        radius = json.optInt("radius_meters");
        bonusFactor = json.optDouble("bonuses_factor", 0);
        addressSearchMode = json.optInt("addr_search_mode");
        aboutUrl = json.optString("url_about");
        becomeDriverUrl = json.optString("url_become_driver");
    }
}
