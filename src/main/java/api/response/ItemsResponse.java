/*
 * Converts the "items" JSON array into BonusHistoryItem objects.
 */
package api.response;

import java.util.Vector;

import app.network.HttpRequest;
import app.taxi.BonusHistoryItem;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ItemsResponse extends JsonAnswer {

    public ItemsResponse(final String json) {
        super(json);
    }

    public static ItemsResponse from(final Object object) {
        if (!(object instanceof HttpRequest))
            throw new IllegalArgumentException();
        final HttpRequest request = (HttpRequest) object;
        return new ItemsResponse(request.getBody());
    }

    public Vector items;

    @Override
    protected void parseResponse(final JSONObject json) throws Exception {
        super.parseResponse(json);
        // The list is rebuilt on each parse, so an absent "items" key yields an empty list rather
        // than a stale one.
        items = new Vector();
        if (json.has("items")) {
            final JSONArray array = json.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                final JSONObject item = array.getJSONObject(i);
                // Each BonusHistoryItem.parse result is added as returned, without a null check.
                items.add(BonusHistoryItem.parse(item));
            }
        }
    }

}
