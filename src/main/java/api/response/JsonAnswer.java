package api.response;

import org.json.JSONObject;

import app.network.HttpRequest;
import app.network.ServerResponse;

/**
 * A JSON reply of the taxi server in the common envelope (ServerResponse), base of the reply
 * parsers. status is the reply's "status" ("OK" when it has none) and "ERROR" for a reply that
 * failed. Subclasses keep their fields free of initializers: those would run after
 * parseResponse and overwrite the parsed values.
 */
public class JsonAnswer extends ServerResponse {
    public String status;

    public JsonAnswer(String json) {
        super(json);
        // Set here, after super: a field initializer would run after parseResponse.
        if (isError() || status == null) {
            status = "ERROR";
        }
    }

    /** The reply of a request (its body) or a reply text. */
    public static JsonAnswer of(Object object) {
        if (object instanceof HttpRequest) {
            return new JsonAnswer(((HttpRequest) object).getBody());
        }
        if (!(object instanceof String)) {
            throw new IllegalArgumentException();
        }
        return new JsonAnswer((String) object);
    }

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        super.parseResponse(json);
        status = json.optString("status", "OK");
    }
}
