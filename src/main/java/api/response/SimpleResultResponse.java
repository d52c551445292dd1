/*
 * Reports whether the server's "result" field says success, and takes over the server's message
 * when one is given.
 */
package api.response;

import app.network.HttpRequest;
import org.json.JSONObject;

public class SimpleResultResponse extends JsonAnswer {

    public boolean success;

    public SimpleResultResponse(final String json) {
        super(json);
    }

    public static SimpleResultResponse from(final Object object) {
        if (!(object instanceof HttpRequest))
            throw new IllegalArgumentException();
        final HttpRequest request = (HttpRequest) object;
        return new SimpleResultResponse(request.getBody());
    }

    @Override
    protected void parseResponse(final JSONObject json) throws Exception {
        super.parseResponse(json);
        // The match ignores case and needs the key. An absent "result" gives false rather than
        // throwing.
        success = json.has("result") && json.getString("result").equalsIgnoreCase("success");
        // When present, this replaces the inherited message set by the base parse.
        if (json.has("message"))
            message = json.getString("message");

    }

}
