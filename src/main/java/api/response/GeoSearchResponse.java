package api.response;

import java.util.List;
import java.util.Vector;

import app.endpoints.GeoSource;
import app.network.ServerResponse;
import app.ui.list.Address;

/**
 * The geocoder's answer for a point (ApiUrls.geocodeYandexUrl), read with the geocoder source's
 * configuration (GeoSource.getYandexGeocoder): the addresses found, nearest first. A reply that
 * does not parse is an error.
 */
public class GeoSearchResponse extends ServerResponse {
    private final Vector addresses = new Vector();

    public GeoSearchResponse(String body) {
        super();
        GeoSource geocoder = GeoSource.getYandexGeocoder();
        isError = geocoder == null || !geocoder.parseResponse(body, addresses);
    }

    public List<Address> getAddresses() {
        return addresses;
    }
}
