/*
 * Reads the account JSON reply into public profile, bonus and payment fields after the base class
 * has handled the reply. Most keys are optional, and an absent key leaves the field as it was. A
 * few flags are instead reset to false. The confirmation-message list is rebuilt on every parse.
 * The optional payment_params value is decrypted with the app's configured cipher key and IV, and
 * then split into a card id and a rebill id. The decrypted text can be newline-separated or a JSON
 * object.
 */
package api.response;

import java.util.Vector;

import app.network.HttpRequest;
import app.taxi.AppSettings;
import org.json.JSONArray;
import org.json.JSONObject;
import app.message.Message2;
import util.AesCipher;
import util.JsonUtils;
import util.StringUtils;
import app.logging.Logger;

public class AccountResponse extends JsonAnswer {

    public AccountResponse(final String json) {
        super(json);
    }

    /**
     * Accepts only an HttpRequest and parses its body. Any other object, including null
     * (instanceof is false for null), throws IllegalArgumentException.
     */
    public static AccountResponse from(final Object object) {
        if (!(object instanceof HttpRequest))
            throw new IllegalArgumentException();
        final HttpRequest request = (HttpRequest) object;
        return new AccountResponse(request.getBody());
    }

    public String uid;
    public int id;
    public String name;
    public String surname;
    public String patronymic;
    public String phone;
    public String referralCode;
    public String email;
    public long hash;
    public boolean needAuthorization;
    boolean idChanged;
    boolean idLoading;
    public boolean allowInputPromo;
    public String cardId;
    public String rebillId;
    public boolean serviceDeskAnswers;
    public int serviceDeskMessages;
    public int bonusesAvailable;
    public int bonusesReserved;
    public int bonusesActivated;
    public int bonusesForActivation;


    /**
     * Holds Message2 entries from "messages_confirm". It is null until a parse runs, and
     * afterwards it is never null, only possibly empty.
     */
    Vector messagesConfirm;
    public Vector getMessagesConfirm(){
        return messagesConfirm;
    }

    /**
     * Returns false both before any parse, when the list is null, and when the reply had no or an
     * empty "messages_confirm" array.
     */
    public boolean hasMessagesConfirm(){
        return messagesConfirm != null && messagesConfirm.size() > 0;
    }

    public boolean isIdChanged() {
        return idChanged;
    }

    public boolean isIdLoading() {
        return idLoading;
    }

    @Override
    protected void parseResponse(final JSONObject json) throws Exception {
        super.parseResponse(json);
        if (json.has("uid"))
            uid = json.getString("uid");
        if (json.has("id"))
            id = json.getInt("id");
        if (json.has("name"))
            name = json.getString("name");
        if (json.has("surname"))
            surname = json.getString("surname");
        if (json.has("patronymic"))
            patronymic = json.getString("patronymic");
        if (json.has("phone"))
            phone = json.getString("phone");
        if (json.has("referal_code")) {
            referralCode = json.getString("referal_code");
        }

        // Unlike most fields, this one is forced to false when the key is absent, so it never
        // carries over from an earlier parse.
        if (json.has("need_autorization"))
            needAuthorization = json.getBoolean("need_autorization");
        else
            needAuthorization = false;

        if (json.has("hash"))
            hash = json.getLong("hash");

        if (json.has("email"))
            email = json.getString("email");

        if (json.has("id_changed"))
            idChanged = json.getBoolean("id_changed");

        // Both conditions must hold: promo input is turned off app-wide by AppSettings even if the
        // server sends true.
        if (AppSettings.isPromoAllowed() && json.has("allow_input_promo"))
            allowInputPromo = json.getBoolean("allow_input_promo");
        else
            allowInputPromo = false;

        if (json.has("id_loading"))
            idLoading = json.getBoolean("id_loading");

        // The counter is read whenever the answers flag is present, so a reply with the flag but
        // without "service_desk_messages_counter" makes getInt throw and aborts the rest of the
        // parse.
        if (json.has("service_desk_answers")) {

            serviceDeskAnswers = json.getBoolean("service_desk_answers");
            serviceDeskMessages = json.getInt("service_desk_messages_counter");
        }

        // Each bonus counter is optional inside the "bonuses" object, and an absent one keeps its
        // previous value.
        if (json.has("bonuses")) {
            final JSONObject jsonBonuses = json.getJSONObject("bonuses");
            if (jsonBonuses.has("availible"))
                bonusesAvailable = jsonBonuses.getInt("availible");
            if (jsonBonuses.has("reserved"))
                bonusesReserved = jsonBonuses.getInt("reserved");
            if (jsonBonuses.has("activated"))
                bonusesActivated = jsonBonuses.getInt("activated");
            if (jsonBonuses.has("for_activation"))
                bonusesForActivation = jsonBonuses.getInt("for_activation");
        }

        // The list is created before the key check, so a reply without "messages_confirm" still
        // yields an empty list rather than a stale one.
        messagesConfirm = new Vector();
        if (json.has("messages_confirm")) {
            final JSONArray jsonMessages = json.getJSONArray("messages_confirm");
            for (int i = 0; i < jsonMessages.length(); i++)
                messagesConfirm.add(new Message2(jsonMessages.getJSONObject(i)));
        }

        if (json.has("payment_params")) {
            final String paymentParams = json.getString("payment_params");
            // A blank value clears both card fields to empty strings, whereas an absent key leaves
            // them untouched.
            if (StringUtils.isBlank(paymentParams)) {
                cardId = "";
                rebillId = "";
            } else {
                String decrypted = "";
                try {
                    // Markers are replaced before decrypting. If decryption throws, the exception
                    // is only logged and decrypted stays empty, so cardId and rebillId keep their
                    // previous values.
                    decrypted = AesCipher.getInstance().decrypt(
                            StringUtils.replaceMarkers(paymentParams), AppSettings.cipherKey, AppSettings.cipherIv);
                } catch (final Exception e) {
                    Logger.logException(e);
                }
                if (!StringUtils.isBlank(decrypted)) {
                    // The first character picks the format. For example, "A\nB" gives cardId "A"
                    // and rebillId "B". A single line "A" sets only cardId and leaves rebillId as
                    // it was.
                    if (decrypted.charAt(0) != '{') {// line-separated format
                        final String[] sm = decrypted.split("\n");
                        if (sm == null)
                            return;
                        if (sm.length > 0)
                            cardId = sm[0];
                        if (sm.length > 1) {
                            rebillId = sm[1];
                        } else {
                            return;
                        }
                    } else {
                        // Missing keys default to empty strings, but text that starts with '{' and
                        // is not valid JSON throws out of parseResponse.
                        final JSONObject jsonCards = new JSONObject(decrypted); // JSON format
                        cardId = JsonUtils.optString(jsonCards, "card_id", "");
                        rebillId = JsonUtils.optString(jsonCards, "rebill_id", "");
                    }
                }
            }
        }
    }
}
