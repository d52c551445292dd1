package app.events;

/**
 * An event of the given code whose data is a message; failed tells an error from a plain notice.
 */
public class ErrorEvent extends AppEvent {
    public final boolean failed;

    public ErrorEvent(int type, boolean failed, String message) {
        super(type, message);
        this.failed = failed;
    }
}
