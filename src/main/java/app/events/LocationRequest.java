package app.events;

import app.geo.GeoPoint2;

/**
 * Code 29: a location notice for the map screens. Code 1: the location is being looked up; code 2:
 * data is the GeoPoint2 found.
 */
public class LocationRequest extends AppEvent {
    private final int code;

    public LocationRequest(int code) {
        this(code, null);
    }

    public LocationRequest(int code, GeoPoint2 point) {
        super(29, point);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
