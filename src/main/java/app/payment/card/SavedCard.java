/*
 * A card held as plain id, pan and status values, built directly or read from a JSON object with
 * id, pan and status fields.
 */
package app.payment.card;

import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;

public class SavedCard extends BankCard {
    private CardStatus2 status;
    private String pan;
    private String cardId;

    public SavedCard(String cardId, String pan, CardStatus2 status) {
        this.pan = pan;
        this.cardId = cardId;
        this.status = status;
    }

    /**
     * An empty or unrecognised status makes CardStatus2.fromString throw IllegalArgumentException,
     * so no card is built; the status must be a full name such as "active" in any letter case.
     */
    public static BankCard fromJson(JSONObject cardJson) throws JSONException {
        String id = JsonUtils.optString(cardJson, "id", "");
        String pan = JsonUtils.optString(cardJson, "pan", "");
        String status = JsonUtils.optString(cardJson, "status", "");

        return new SavedCard(id, pan, CardStatus2.fromString(status));
    }

    @Override
    public String getCardId() {
        return cardId;
    }

    @Override
    public String toJson() {
        return "{\"card_id\": \"" + cardId + "\"}";
    }

    @Override
    public String getPan() {
        return pan;
    }

    @Override
    public CardStatus2 getStatus() {
        return status;
    }
}
