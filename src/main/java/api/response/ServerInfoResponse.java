/*
 * Reads the server version string from the nested "srv" object's "ver" key.
 */
package api.response;

import org.json.JSONObject;

public class ServerInfoResponse extends JsonAnswer {

    public String version;

    public ServerInfoResponse(String json){
        super(json);
    }

    @Override
    protected void parseResponse(final JSONObject json) throws Exception {
        super.parseResponse(json);
        // version stays an empty string unless both "srv" and its "ver" key are present.
        this.version = "";
        if (json.has("srv")) {
            final JSONObject srv = json.getJSONObject("srv");
            if (srv.has("ver"))
                version = srv.getString("ver");
        }
    }
}
