/*
 * Builds Tariff objects from the required "tariffs" JSON array. Each tariff needs an id, a name
 * and a comment. Five feature flags are optional and fall back to false when absent.
 */
package api.response;

import java.util.Vector;

import app.network.HttpRequest;
import org.json.JSONArray;
import org.json.JSONObject;
import app.tariffs.Tariff;
import util.JsonUtils;

public class TariffsResponse extends JsonAnswer {

    public TariffsResponse(final String json){
        super(json);
    }

    public static TariffsResponse from(final Object object){
        if (!(object instanceof HttpRequest))
            throw new IllegalArgumentException();
        final HttpRequest request = (HttpRequest)object;
        return new TariffsResponse( request.getBody() );
    }

    public Vector tariffs;

    @Override
    protected void parseResponse(final JSONObject json) throws Exception{
        super.parseResponse(json);
        this.tariffs = new Vector();

        // A missing "tariffs" key throws JSONException after tariffs has been set to an empty
        // list.
        final JSONArray array = json.getJSONArray("tariffs");
        for(int i = 0; i < array.length(); i++){
            final JSONObject item = array.getJSONObject(i);
            // Missing "id", "name" or "comment" on any item throws and stops the loop, keeping
            // only the tariffs added so far. An absent flag such as "allow_bonuses" simply becomes
            // false.
            final Tariff tariff = new Tariff(
                    item.getInt("id"),
                    item.getString("name"),
                    item.getString("comment"),
                    JsonUtils.optBoolean(item,"prefs",false),
                    JsonUtils.optBoolean(item,"user_price",false),
                    JsonUtils.optBoolean(item,"is_default",false),
                    JsonUtils.optBoolean(item,"allow_auction",false),
                    JsonUtils.optBoolean(item,"allow_bonuses",false)
            );
            tariffs.add(tariff);
        }
    }

}
