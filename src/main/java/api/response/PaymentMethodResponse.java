/*
 * Reads which payment method the server chose. For the web method, it also reads the URL and HTTP
 * method to use.
 */
package api.response;

import app.network.HttpRequest;
import org.json.JSONObject;
import util.JsonUtils;

public final class PaymentMethodResponse extends JsonAnswer {

    public PaymentMethodResponse(final String json) {
        super(json);
    }

    public static PaymentMethodResponse from(final Object object) {
        if (!(object instanceof HttpRequest))
            throw new IllegalArgumentException();
        final HttpRequest request = (HttpRequest) object;
        return new PaymentMethodResponse(request.getBody());
    }

    String method;
    String webMethod;
    String url;

    @Override
    protected void parseResponse(final JSONObject json) throws Exception {
        super.parseResponse(json);
        // method defaults to an empty string, so the toLowerCase call below cannot meet a null.
        method = JsonUtils.optString(json, "method", "");
        // Only "web", matched in any letter case, reads extra data. For any other method, url and
        // webMethod keep their previous values, which are null on a fresh object.
        switch (method.toLowerCase()) {
            case "web":
                // With method "web", the nested "web" object and its "url" and "method" keys are
                // all required, or JSONException ends the parse.
                final JSONObject web = json.getJSONObject("web");
                url = web.getString("url");
                webMethod = web.getString("method");
                break;
        }
    }

    public String getMethod() {
        return method;
    }

    public String getWebMethod() {
        return webMethod;
    }

    public String getUrl() {
        return url;
    }

}
