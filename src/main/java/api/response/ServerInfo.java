/*
 * Reads a server value from a reply on top of ServerResponse. fromObject accepts a raw JSON String
 * or an HttpRequest body, and getServer returns the parsed value.
 */
package api.response;

import org.json.JSONObject;

import app.network.HttpRequest;
import app.network.ServerResponse;

public class ServerInfo extends ServerResponse {

    public static ServerInfo fromObject(Object poResponse) {
        if (poResponse instanceof String)
            return new ServerInfo((String) poResponse);

        if (!(poResponse instanceof HttpRequest))
            throw new IllegalArgumentException();

        return new ServerInfo(((HttpRequest) poResponse).getBody());
    }
    
    String server;

    public ServerInfo(String json) {
        super(json);
    }

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        super.parseResponse(json);
        // The server key is mandatory, because getString throws a JSONException when it is absent.
        server = json.getString("server");
    }

    public String getServer() {
        return server;
    }

}
