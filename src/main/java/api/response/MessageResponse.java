/*
 * Reads a single optional "msg" string from a JSON reply into message2, which is kept separate
 * from the inherited message field.
 */
package api.response;

import app.network.HttpRequest;
import org.json.JSONObject;

public class MessageResponse extends JsonAnswer {

    public MessageResponse(final String json){
        super(json);
    }

    public static MessageResponse from(final Object object){

        if (!(object instanceof HttpRequest))
            throw new IllegalArgumentException();

        final HttpRequest request = (HttpRequest)object;
        return new MessageResponse( request.getBody() );
    }

    public String message2;

    @Override
    protected void parseResponse(final JSONObject json) throws Exception{
        super.parseResponse(json);
        // message2 is an empty string when "msg" is absent, so after a parse it is never null.
        this.message2 = (json.has("msg")) ? json.getString("msg") : "";
    }
}
