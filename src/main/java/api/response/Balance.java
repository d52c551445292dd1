/*
 * Wraps a reply that carries a numeric balance: fromObject returns an existing Balance as is or
 * parses an HttpRequest body, and getBalance reads the stored value.
 */
package api.response;

import org.json.JSONObject;

import app.network.HttpRequest;
import util.JsonUtils;

public final class Balance extends JsonAnswer {

    public static Balance fromObject(Object poResponse) {
        if (poResponse instanceof Balance)
            return (Balance) poResponse;

        if (poResponse instanceof HttpRequest)
            return new Balance(((HttpRequest) poResponse).getBody());

        throw new IllegalArgumentException();
    }
    
    double balance;
    
    public Balance(String responseBody) {
        super(responseBody);
    }

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        super.parseResponse(json);
        
        // A missing balance key reads as 0.0, so it cannot be told apart from a real zero balance.
        this.balance = JsonUtils.optDouble(json, "balance", 0.0);
    }

    public double getBalance() {
        return this.balance;
    }
}
