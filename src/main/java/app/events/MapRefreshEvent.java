package app.events;

/**
 * Code 67: sets the map zoom level; data is the Integer level.
 */
public class MapRefreshEvent extends AppEvent {
    public MapRefreshEvent(int zoom) {
        super(67, zoom);
    }
}
