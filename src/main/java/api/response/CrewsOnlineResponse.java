/*
 * Turns the "crews_online" JSON array into CarState objects, each built from a state code and a
 * latitude/longitude pair.
 */
package api.response;

import java.util.Vector;

import app.network.HttpRequest;
import app.taxi.CarState;
import org.json.JSONArray;
import org.json.JSONObject;

public class CrewsOnlineResponse extends JsonAnswer {

    public CrewsOnlineResponse(final String json) {
        super(json);
    }

    public static CrewsOnlineResponse from(final Object object) {
        if (!(object instanceof HttpRequest))
            throw new IllegalArgumentException();
        final HttpRequest request = (HttpRequest) object;
        return new CrewsOnlineResponse(request.getBody());
    }

    public Vector crewsOnline;

    @Override
    protected void parseResponse(final JSONObject json) throws Exception {
        super.parseResponse(json);
        // The list is always rebuilt, so a reply without "crews_online" gives an empty list.
        this.crewsOnline = new Vector();

        if (json.has("crews_online")) {
            final JSONArray jsonArr = json.getJSONArray("crews_online");
            for (int i = 0; i < jsonArr.length(); i++) {
                final JSONObject js = jsonArr.getJSONObject(i);
                // Every entry must carry "state", "lat" and "lon". A missing key throws
                // JSONException and stops the whole parse, leaving a partly filled list.
                final CarState cs = new CarState(js.getInt("state"), js.getDouble("lat"), js.getDouble("lon"));
                crewsOnline.add(cs);
            }
        }
    }

}
