/*
 * Reads whether a direct call to the driver is allowed and the driver's phone number. It builds on
 * ServerResponse rather than JsonAnswer.
 */
package api.response;

import app.network.HttpRequest;
import app.network.ServerResponse;
import org.json.JSONObject;

public class DriverCallResponse extends ServerResponse {

    public boolean  allowDirectCall;
    public String   driverPhone;

    public DriverCallResponse(final String json){
        super(json);
    }

    public static DriverCallResponse from(final Object object){
        if (!(object instanceof HttpRequest))
            throw new IllegalArgumentException();
        final HttpRequest request = (HttpRequest)object;
        return new DriverCallResponse( request.getBody() );
    }

    @Override
    protected void parseResponse(final JSONObject json) throws Exception{
        super.parseResponse(json);

        if(json.has("allow_direct_call"))
            this.allowDirectCall = json.getBoolean("allow_direct_call");

        // This replaces the inherited message set by the base parse, but only when the key is
        // present.
        if(json.has("message"))
            this.message = json.getString("message");

        // driverPhone is forced to an empty string when absent, so after a parse it is never null.
        if(json.has("driver_phone"))
            this.driverPhone = json.getString("driver_phone");
        else this.driverPhone = "";
    }
}
