/*
 * Reads the user's contact name, surname and optional email from a JSON reply.
 */
package api.response;

import app.network.HttpRequest;
import org.json.JSONObject;

public class ContactInfoResponse extends JsonAnswer {

    public String name, surname, email;
    public boolean hasEmail;

    public ContactInfoResponse(final String json){
        super(json);
    }

    public static ContactInfoResponse from(final Object object){
        if (!(object instanceof HttpRequest))
            throw new IllegalArgumentException();
        final HttpRequest request = (HttpRequest)object;
        return new ContactInfoResponse( request.getBody() );
    }

    @Override
    protected void parseResponse(final JSONObject json) throws Exception{
        super.parseResponse(json);

        // hasEmail only records whether the key exists. When it is absent, email keeps its
        // previous value, null on a fresh object.
        hasEmail = json.has("email");
        if(hasEmail)
            this.email = json.getString("email");
        // Name and surname fall back to empty strings, so after a parse they are never null.
        if(json.has("name"))
            this.name = json.getString("name");
        else this.name = "";
        if(json.has("surname"))
            this.surname = json.getString("surname");
        else this.surname = "";
    }
}
