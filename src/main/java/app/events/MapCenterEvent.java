package app.events;

import app.geo.GeoPoint2;

/**
 * Code 34: places map marker markerId at point with icon iconRes; remove asks to take it off.
 */
public class MapCenterEvent extends AppEvent {
    public final int markerId;
    public final GeoPoint2 point;
    public final int iconRes;
    public final boolean remove;

    public MapCenterEvent(int markerId, GeoPoint2 point, int iconRes, boolean remove) {
        super(34);
        this.markerId = markerId;
        this.point = point;
        this.iconRes = iconRes;
        this.remove = remove;
    }
}
