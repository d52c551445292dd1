/*
 * Parses two parallel JSON arrays, "customers" and "passengers", into separate lists of ParseUtil
 * results. Both lists are rebuilt on each parse, and entries that ParseUtil.parse rejects with
 * null are dropped. The from factory also passes through an already-built instance, so callers can
 * hand it either a raw request or a cached result.
 */
package api.response;

import java.util.Vector;

import app.network.HttpRequest;
import app.customer.ParseUtil;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CustomersPassengersResponse extends JsonAnswer {

    public CustomersPassengersResponse(final String json) {
        super(json);
    }

    /**
     * An existing instance is returned as is without reparsing. Otherwise only an HttpRequest is
     * accepted, and any other type or null throws IllegalArgumentException.
     */
    public static CustomersPassengersResponse from(final Object object) {
        if (object instanceof CustomersPassengersResponse) {
            return (CustomersPassengersResponse) object;
        }

        if (!(object instanceof HttpRequest))
            throw new IllegalArgumentException();
        final HttpRequest request = (HttpRequest) object;
        return new CustomersPassengersResponse(request.getBody());
    }

    Vector customers;
    Vector passengers;

    public Vector getCustomers() {
        return customers;
    }

    public Vector getPassengers() {
        return passengers;
    }

    @Override
    protected void parseResponse(final JSONObject json) throws Exception {
        super.parseResponse(json);
        // Both lists are created before the key checks, so either array may be absent and its list
        // is then empty, not null.
        this.customers = new Vector();
        this.passengers = new Vector();
        if (json.has("customers")) {
            final JSONArray jsonArr = json.getJSONArray("customers");
            for (int i = 0; i < jsonArr.length(); i++) {
                final JSONObject js = jsonArr.getJSONObject(i);
                final ParseUtil um = ParseUtil.parse(js);
                // Null results are skipped, so customers can be shorter than the JSON array.
                if (um != null)
                    customers.add(um);
            }
        }

        if (json.has("passengers")) {
            final JSONArray jsonArr = json.getJSONArray("passengers");
            for (int i = 0; i < jsonArr.length(); i++) {
                final JSONObject js = jsonArr.getJSONObject(i);
                final ParseUtil up = ParseUtil.parse(js);
                // The same null filtering applies here, independently of the customers list.
                if (up != null)
                    passengers.add(up);
            }
        }
    }

}
