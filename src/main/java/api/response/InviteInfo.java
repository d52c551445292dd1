/*
 * Parses invite counts, a promo code and ready-to-send sms and share texts from an HttpRequest
 * body; fromObject rejects any other input.
 */
package api.response;

import org.json.JSONObject;

import app.network.HttpRequest;

public class InviteInfo extends JsonAnswer {

    public static InviteInfo fromObject(Object response) {
        if (!(response instanceof HttpRequest))
            throw new IllegalArgumentException();

        return new InviteInfo(((HttpRequest) response).getBody());
    }
    
    public int invitedCount;
    public int invitingCount;
    public String promoCode;
    public String smsText;
    public String shareText;

    public InviteInfo(String responseBody) {
        super(responseBody);
    }

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        super.parseResponse(json);
        
        // Both counts default to -1 when absent, which keeps a missing count distinct from a real
        // zero.
        if (json.has("inviting"))
            invitingCount = json.getInt("inviting");
        else
            invitingCount = -1;

        if (json.has("invited"))
            invitedCount = json.getInt("invited");
        else
            invitedCount = -1;

        // The promo code must be read before the texts, because both texts substitute it for the
        // bracketed placeholder. With no promo key the placeholder is simply removed.
        if (json.has("promo"))
            promoCode = json.getString("promo");
        else
            promoCode = "";

        if (json.has("sms"))
            smsText = json.getString("sms").replace("[ПРОМО]", promoCode);
        else
            smsText = "";

        if (json.has("share"))
            shareText = json.getString("share").replace("[ПРОМО]", promoCode);
        else
            shareText = "";
    }
    
}
