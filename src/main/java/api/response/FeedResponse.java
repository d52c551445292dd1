/*
 * Pulls a single title string out of a nested feed JSON structure. It parses in its own
 * constructor and turns any failure into an error state instead of throwing.
 */
package api.response;

import app.network.HttpRequest;
import app.network.ServerResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.logging.Logger;

public class FeedResponse extends ServerResponse {

    public String feedTitle;

    /**
     * No super(json) call is made, so the implicit no-argument ServerResponse constructor runs
     * first. This constructor then does the parsing itself.
     */
    public FeedResponse(final String json){

        try{
            parseResponse(new JSONObject(json));
        }catch (Exception e){
            Logger.logException(e);
            this.isError = true;
            this.message = e.getMessage();
        }
    }

    public static FeedResponse from(final Object object){
        if (!(object instanceof HttpRequest))
            throw new IllegalArgumentException();
        final HttpRequest request = (HttpRequest)object;
        return new FeedResponse( request.getBody() );
    }


    @Override
    protected void parseResponse(final JSONObject json) throws JSONException {
        // The title defaults to an empty string when "feed" or "entry" is missing or the entry
        // array is empty.
        this.feedTitle = "";
        if(json.has("feed") &&
            json.getJSONObject("feed").has("entry")){
                final JSONArray array = json.getJSONObject("feed").getJSONArray("entry");
                if(array.length() > 0){
                    // Only the first entry is used, and it must have a "title" object with a "$t"
                    // string, or JSONException reaches the constructor's catch.
                    this.feedTitle = array.getJSONObject(0).getJSONObject("title").getString("$t");
                }
        }
    }

}
