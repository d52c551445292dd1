package app.events;

/**
 * Code 20: the answer to a request to call the driver.
 */
public class DriverCallEvent extends AppEvent {
    public final boolean success;
    public final boolean canCall;
    public final String message;

    public DriverCallEvent(boolean success, boolean canCall, String message) {
        super(20);
        this.success = success;
        this.canCall = canCall;
        this.message = message;
    }
}
