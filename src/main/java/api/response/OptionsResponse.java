/*
 * Reads the list of selectable order options from the reply's "options" array, building each entry
 * with OrderOption.fromJson.
 */
package api.response;

import java.util.Vector;

import app.network.HttpRequest;
import org.json.JSONArray;
import org.json.JSONObject;
import app.options.OrderOption;

public class OptionsResponse extends JsonAnswer {

    public OptionsResponse(final String json) {
        super(json);
    }

    /**
     * Only an HttpRequest is accepted. Other types or null throw IllegalArgumentException.
     */
    public static OptionsResponse from(final Object object) {
        if (!(object instanceof HttpRequest))
            throw new IllegalArgumentException();
        final HttpRequest request = (HttpRequest) object;
        return new OptionsResponse(request.getBody());
    }

    public Vector options;

    @Override
    protected void parseResponse(final JSONObject json) throws Exception {
        super.parseResponse(json);
        // The list is assigned before the array is read, so if "options" is missing, an empty list
        // remains when the exception propagates.
        this.options = new Vector();

        // The "options" array is required. Entries for which OrderOption.fromJson returns null
        // are dropped, so options can be shorter than the array.
        final JSONArray array = json.getJSONArray("options");
        for (int i = 0; i < array.length(); i++) {
            final OrderOption po = OrderOption.fromJson(array.getJSONObject(i));
            if (po != null) {
                options.add(po);
            }
        }
    }

}
