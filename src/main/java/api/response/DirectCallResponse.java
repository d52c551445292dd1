/*
 * Reads whether the user may call directly and the phone number to use, from a JSON reply.
 */
package api.response;

import app.network.HttpRequest;
import org.json.JSONObject;

public class DirectCallResponse extends JsonAnswer {

    public boolean allowDirectCall;
    public String directPhone;

    public DirectCallResponse(final String json){
        super(json);
    }

    public static DirectCallResponse from(final Object object){
        if (!(object instanceof HttpRequest))
            throw new IllegalArgumentException();
        final HttpRequest request = (HttpRequest)object;
        return new DirectCallResponse( request.getBody() );
    }

    @Override
    protected void parseResponse(final JSONObject json) throws Exception{
        super.parseResponse(json);

        // Both allowDirectCall and directPhone keep their previous values when their keys are
        // absent, so on a fresh object they stay false and null.
        if(json.has("allow_direct_call"))
            this.allowDirectCall = json.getBoolean("allow_direct_call");
        // This overwrites the inherited message field after the base parse has run.
        if(json.has("message"))
            this.message = json.getString("message");
        if(json.has("direct_phone"))
            this.directPhone = json.getString("direct_phone");
    }
}
