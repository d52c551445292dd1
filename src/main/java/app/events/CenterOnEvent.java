package app.events;

import app.geo.GeoPoint2;

/**
 * Code 38: centres the map on point (if not null) and scrolls it down by offset pixels.
 */
public class CenterOnEvent extends AppEvent {
    public final GeoPoint2 point;
    public int offset;

    public CenterOnEvent(GeoPoint2 point) {
        super(38);
        this.point = point;
    }
}
