package api.response;

import app.network.HttpRequest;

/**
 * The extra settings of a region server (get_app_extra): id_org, id_disp, city_coords ("lat,lng"),
 * callback, disp_name, ykey, use_trip_raiting, allow_call_to_driver, call_to_driver_mode,
 * addr_main, scores_crc, scores; read under the same keys as the app settings (ConfigResponse).
 */
public class RouteResponse extends ConfigResponse {

    public RouteResponse(String json) {
        super(json);
    }

    public static RouteResponse from(Object object) {
        if (!(object instanceof HttpRequest))
            throw new IllegalArgumentException();
        return new RouteResponse(((HttpRequest) object).getBody());
    }
}
