/*
 * Reads a payment outcome and an optional receipt link from a JSON reply, and judges success by
 * comparing the outcome text.
 */
package api.response;

import app.network.HttpRequest;
import org.json.JSONObject;
import util.StringUtils;

public final class PayResultResponse extends JsonAnswer {

    public PayResultResponse(final String json) {
        super(json);
    }

    public static PayResultResponse from(final Object object) {
        if (!(object instanceof HttpRequest))
            throw new IllegalArgumentException();
        final HttpRequest request = (HttpRequest) object;
        return new PayResultResponse(request.getBody());
    }

    String payResult;
    String checkUrl;

    @Override
    protected void parseResponse(final JSONObject json) throws Exception {
        super.parseResponse(json);
        // Both strings default to empty, so the getters never return null after a parse.
        payResult = "";
        if (json.has("pay_result"))
            payResult = json.getString("pay_result");
        checkUrl = "";
        if (json.has("check_url"))
            checkUrl = json.getString("check_url");

    }

    public String getCheckUrl() {
        return checkUrl;
    }

    public String getPayResult() {
        return payResult;
    }

    /**
     * Success is a case-insensitive match on the whole value: "SUCCESS" or "Success" count, and
     * "success_partial" or an empty result do not.
     */
    public boolean isSuccess() {
        return !StringUtils.isBlank(payResult) && (payResult.compareToIgnoreCase("success") == 0);
    }

}
