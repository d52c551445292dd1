/*
 * Reads a single prediction string from a reply, building on ServerResponse. fromObject parses an
 * HttpRequest body or passes an existing PredictionInfo through.
 */
package api.response;

import org.json.JSONObject;

import app.network.HttpRequest;
import app.network.ServerResponse;

public class PredictionInfo extends ServerResponse {

    public static PredictionInfo fromObject(Object poResponse) {
        if (poResponse instanceof HttpRequest)
            return new PredictionInfo(((HttpRequest) poResponse).getBody());

        if (poResponse instanceof PredictionInfo)
            return (PredictionInfo) poResponse;

        throw new IllegalArgumentException();
    }

    String prediction;

    public PredictionInfo(String json) {
        super(json);
    }

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        super.parseResponse(json);
        // A missing prediction key gives an empty string, so after parsing getPrediction returns
        // non-null.
        prediction = json.has("prediction") ? json.getString("prediction") : "";
    }

    public String getPrediction() {
        return prediction;
    }

}
