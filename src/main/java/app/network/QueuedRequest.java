/*
 * A finished request waiting in NetworkClient's delivery queue with its completion time. The
 * message constructor marks it as an error outcome, and the other marks it as a success.
 */
package app.network;

public class QueuedRequest {
    public boolean hasMessage = false;
    public String message;
    public long timestamp;
    public HttpRequest request;

    public QueuedRequest(long timestamp, String message, HttpRequest request) {
        this(timestamp, request);
        this.hasMessage = true;
        this.message = message;
    }

    public QueuedRequest(long timestamp, HttpRequest request) {
        this.timestamp = timestamp;
        this.request = request;
    }
}
