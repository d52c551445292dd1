/*
 * Parses a required "messages" JSON array into NewsItem objects. The reply can be given as an HTTP
 * request or as raw JSON text.
 */
package api.response;

import java.util.Vector;

import app.network.HttpRequest;
import app.news.NewsItem;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessagesResponse extends JsonAnswer {

    public MessagesResponse(final String json){
        super(json);
    }

    /**
     * Accepts an HttpRequest, whose body is parsed, or a raw JSON String. Anything else, including
     * null, throws IllegalArgumentException.
     */
    public static MessagesResponse from(final Object object){

        if(object instanceof HttpRequest){
            return new MessagesResponse(((HttpRequest)object).getBody());
        }

        if(object instanceof String)
            return new MessagesResponse((String)object);

        throw new IllegalArgumentException();
    }

    Vector messages;
    public Vector getMessages(){
        return messages;
    }

    @Override
    protected void parseResponse(final JSONObject json) throws Exception{
        super.parseResponse(json);
        // "messages" is read after the envelope, so an error reply keeps the server's message. If
        // the key is missing, getJSONArray throws.
        final JSONArray arr = json.getJSONArray("messages");
        // The list is created only after the array is fetched. If the key is missing, the throw
        // leaves messages unassigned, null on a fresh object.
        this.messages = new Vector();
        // Each entry is added exactly as NewsItem.fromJson returns it, without filtering.
        if(arr!=null)
            for (int i = 0; i < arr.length(); i++)
                this.messages.add(NewsItem.fromJson(arr.getJSONObject(i)));
    }
}
