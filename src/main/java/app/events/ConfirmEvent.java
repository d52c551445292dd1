package app.events;

/**
 * Code 17: the server's answer to a cancel request.
 */
public class ConfirmEvent extends AppEvent {
    public final long requestId;
    public final boolean confirmed;
    public final String message;

    public ConfirmEvent(long requestId, boolean confirmed, String message) {
        super(17);
        this.requestId = requestId;
        this.confirmed = confirmed;
        this.message = message;
    }
}
