package app.events;

import java.util.Vector;

/**
 * Code 54: messages to show on a selection page.
 */
public class ScreenEvent extends AppEvent {
    private final Vector screen;

    public ScreenEvent(Vector screen) {
        super(54);
        this.screen = screen;
    }

    public Vector getScreen() {
        return screen;
    }
}
