/*
 * Reads the required "reasons" JSON array into NamedEntry objects, dropping any entry that
 * NamedEntry.fromJson returns as null.
 */
package api.response;

import java.util.Vector;

import app.network.HttpRequest;
import app.order2.NamedEntry;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReasonsResponse extends JsonAnswer {

    public ReasonsResponse(final String json) {
        super(json);
    }

    public static ReasonsResponse from(final Object object) {
        if (!(object instanceof HttpRequest))
            throw new IllegalArgumentException();
        final HttpRequest request = (HttpRequest) object;
        return new ReasonsResponse(request.getBody());
    }

    public Vector reasons;

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        super.parseResponse(json);
        // The list is set before the array is read, so a missing "reasons" key throws and leaves
        // an empty list behind.
        reasons = new Vector();
        JSONArray arr = json.getJSONArray("reasons");
        for (int i = 0; i < arr.length(); i++) {
            // Null results are skipped, so reasons can be shorter than the JSON array.
            final NamedEntry entry = NamedEntry.fromJson(arr.getJSONObject(i));
            if (entry != null) {
                reasons.add(entry);
            }
        }
    }
}
