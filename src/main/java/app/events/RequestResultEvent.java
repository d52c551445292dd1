package app.events;

/**
 * Code 10: the result of request requestId. data is the reply; a failed request carries message.
 * finished is false for an intermediate result; tag names the request, if the sender set one.
 */
public class RequestResultEvent extends AppEvent {
    public final long requestId;
    public final boolean failed;
    public final String message;
    public boolean finished = true;
    public String tag;

    public RequestResultEvent(long requestId, Object data) {
        this(requestId, data, false, null);
    }

    public RequestResultEvent(long requestId, Object data, boolean failed, String message) {
        super(10, data);
        this.requestId = requestId;
        this.failed = failed;
        this.message = message;
    }
}
