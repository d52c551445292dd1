package app.events;

/**
 * Code 19: the answer to a callback request. canCall allows offering a call to phone.
 */
public class CallbackEvent extends AppEvent {
    public final boolean success;
    public final boolean canCall;
    public final String message;
    public final String phone;

    public CallbackEvent(boolean success, boolean canCall, String message, String phone) {
        super(19);
        this.success = success;
        this.canCall = canCall;
        this.message = message;
        this.phone = phone;
    }
}
