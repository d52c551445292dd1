/*
 * Describes one request for NetworkClient's worker: url, method, body, callback and an id that
 * cancel and delivery match on. Method 1 posts postBody, and any other value sends a GET. After
 * the call, setBody stores the reply, decrypting it first when encrypted is set.
 */
package app.network;

import app.taxi.AppSettings;
import util.AesCipher;
import app.logging.Logger;

public class HttpRequest {
    public int priority;
    public int method;
    public String postBody;
    /**
     * True routes the call through NetworkClient's backup client, whose timeouts are a tenth of
     * the main ones.
     */
    public boolean useSecondary = false;
    public boolean encrypted = false;
    RequestCallback callback;
    long requestId;
    String body;
    public String url;

    public HttpRequest(int priority, long requestId, String url, RequestCallback callback, int method, String postBody) {
        this.requestId = requestId;
        this.url = url;
        this.callback = callback;
        this.priority = priority;
        this.method = method;
        this.postBody = postBody;
    }

    public HttpRequest(long requestId, String url, RequestCallback callback) {
        this(0, requestId, url, callback, 0, "");
    }

    /**
     * Plain GET with priority 0 and an empty post body, the same as the three-argument constructor
     * builds.
     */
    public static HttpRequest create(long requestId, String url, RequestCallback callback) {
        return createFull(requestId, url, callback, 0, "");
    }

    public static HttpRequest createFull(long requestId, String url, RequestCallback callback, int method, String body) {
        return new HttpRequest(0, requestId, url, callback, method, body);
    }

    public final long getRequestId() {
        return requestId;
    }

    public final String getBody() {
        return body;
    }

    // Encrypted responses are decrypted; if that fails the raw text is kept.
    public final void setBody(String body) {
        if (encrypted) {
            try {
                // The key and IV are read from app-wide settings on each call.
                this.body = AesCipher.getInstance().decrypt(body, AppSettings.key, AppSettings.iv);
            } catch (Exception e) {
                Logger.logException(e);

                this.body = body;
            }
        } else
            this.body = body;

    }
}
