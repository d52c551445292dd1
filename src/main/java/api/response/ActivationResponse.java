package api.response;

import org.json.JSONObject;

import app.network.HttpRequest;

/**
 * The answer to a code request (get_code): status ("OK"), phone, guid (names the activation in
 * check_code), activation_message, activation_mode (how the code is sent:
 * 0 not at all, 1 by SMS, 2 by a call), activation_phones,
 * use_promo_code, invited, invited_by, and an optional message.
 */
public class ActivationResponse extends JsonAnswer {
    public String clientPhone;
    public String guid;
    public String activationMessage;
    public int activationMode;
    public String activationPhones;
    public boolean usePromoCode;
    public boolean invited;
    public String invitedBy;

    public ActivationResponse(String json) {
        super(json);
    }

    public static ActivationResponse from(Object object) {
        if (!(object instanceof HttpRequest))
            throw new IllegalArgumentException();
        return new ActivationResponse(((HttpRequest) object).getBody());
    }

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        super.parseResponse(json);
        clientPhone = json.optString("phone");
        guid = json.optString("guid");
        activationMessage = json.optString("activation_message");
        activationMode = json.optInt("activation_mode");
        activationPhones = json.optString("activation_phones");
        usePromoCode = json.optBoolean("use_promo_code");
        invited = json.optBoolean("invited");
        invitedBy = json.optString("invited_by");
        if (json.has("message")) {
            message = json.getString("message");
        }
    }
}
