package app.events;

import java.util.Vector;

/**
 * Code 21: the cars (CarState) to show on the map; null clears them.
 */
public class PickEvent extends AppEvent {
    public final Vector items;

    public PickEvent(Vector items) {
        super(21);
        this.items = items;
    }
}
