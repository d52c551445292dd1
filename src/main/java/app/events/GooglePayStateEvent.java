package app.events;

/**
 * Code 83: Google Pay is not ready, or it returned a payment token.
 */
public class GooglePayStateEvent extends AppEvent {
    public final boolean ready;
    public final String token;

    public GooglePayStateEvent(boolean ready) {
        super(83);
        this.ready = ready;
        this.token = null;
    }

    public GooglePayStateEvent(String token) {
        super(83);
        this.ready = true;
        this.token = token;
    }
}
