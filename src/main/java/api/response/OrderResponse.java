/*
 * Reads an order reply: a required numeric id, optional "plan" and "fact" strings, and a nested
 * order object converted through Order2.fromJsonOrNull.
 */
package api.response;

import app.network.HttpRequest;
import app.order2.Order2;
import org.json.JSONObject;

public class OrderResponse extends JsonAnswer {

    public OrderResponse(final String json) {
        super(json);
    }

    public static OrderResponse from(final Object object) {
        if (!(object instanceof HttpRequest))
            throw new IllegalArgumentException();
        final HttpRequest request = (HttpRequest) object;
        return new OrderResponse(request.getBody());
    }

    public int id;
    public String plan;
    public String fact;
    public Order2 order;

    @Override
    protected void parseResponse(final JSONObject json) throws Exception {
        super.parseResponse(json);
        // "id" is required, and getInt throws JSONException when it is absent, before any other
        // field is set.
        this.id = json.getInt("id");
        if (json.has("plan"))
            this.plan = json.getString("plan");
        if (json.has("fact"))
            this.fact = json.getString("fact");
        // The "order" key must exist, or getJSONObject throws. The field holds whatever
        // Order2.fromJsonOrNull returns for it.
        order = Order2.fromJsonOrNull(json.getJSONObject("order"));
    }
}
