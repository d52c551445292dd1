package app.events;

/**
 * Code 40: shows (with text) or hides the waiting indicator of the main activity.
 */
public class WaitingEvent2 extends AppEvent {
    public final boolean visible;
    public final String text;

    public WaitingEvent2(boolean visible) {
        this(visible, "");
    }

    public WaitingEvent2(boolean visible, String text) {
        super(40);
        this.visible = visible;
        this.text = text;
    }
}
