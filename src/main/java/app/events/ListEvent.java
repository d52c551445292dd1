package app.events;

import java.util.Vector;

/**
 * Code 62: the points (GeoPoint2) to mark on the map.
 */
public class ListEvent extends AppEvent {
    private final Vector items;

    public ListEvent(Vector items) {
        super(62);
        this.items = items;
    }

    public Vector getItems() {
        return items;
    }
}
