/*
 * Turns a single place object in a JSON reply into a one-element list holding an Address labelled
 * with both its name and full name.
 */
package api.response;

import java.util.List;
import java.util.Vector;

import app.taxi.NameFormat;
import app.ui.list.Address;
import org.json.JSONObject;

public class PlaceSearchResponse extends JsonAnswer {

    public PlaceSearchResponse(String text){
        super(text);
    }

    Vector places;

    /**
     * All four keys are required. If any is missing, the exception leaves places empty, because it
     * was created first. The Address gets id 0 and type "place".
     */
    @Override
    protected void parseResponse(final JSONObject json) throws Exception{
        super.parseResponse(json);
        this.places = new Vector();

        final String name = json.getString("name");
        final String fullName = json.getString("full_name");
        final double lat  = json.getDouble("lat");
        final double lon = json.getDouble("lon");

        final Address address = new Address(0, fullName, name, "place", lat, lon);
        address.nameFormat = NameFormat.Name_FullName;
        this.places.add(address);
    }

    public List getPlaces(){
        return places;
    }
}
