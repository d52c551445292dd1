/*
 * Parses the "trips" JSON array into TripInfo objects, skipping null results. The from factory
 * also accepts an already-built instance.
 */
package api.response;

import java.util.Vector;

import app.network.HttpRequest;
import org.json.JSONArray;
import org.json.JSONObject;
import app.trip.TripInfo;

public final class TripsResponse extends JsonAnswer {

    public TripsResponse(final String json) {
        super(json);
    }

    /**
     * An existing TripsResponse is returned unchanged. Otherwise only an HttpRequest is accepted,
     * and any other type or null throws IllegalArgumentException.
     */
    public static TripsResponse from(final Object object) {
        if (object instanceof TripsResponse){
            return (TripsResponse) object;
        }
        if (!(object instanceof HttpRequest)) {
            throw new IllegalArgumentException();
        }
        final HttpRequest request = (HttpRequest) object;
        return new TripsResponse(request.getBody());
    }

    Vector trips;

    public Vector getTrips() {
        return trips;
    }

    @Override
    protected void parseResponse(final JSONObject json) throws Exception {
        super.parseResponse(json);
        // The list is always rebuilt, so an absent "trips" key yields an empty list.
        this.trips = new Vector();
        if (json.has("trips")) {
            final JSONArray jsonArr = json.getJSONArray("trips");
            for (int i = 0; i < jsonArr.length(); i++) {
                final JSONObject js = jsonArr.getJSONObject(i);
                final TripInfo ti = TripInfo.fromJson(js);
                // Entries for which TripInfo.fromJson returns null are dropped, so trips can be
                // shorter than the array.
                if (ti != null)
                    trips.add(ti);
            }
        }
    }

}
