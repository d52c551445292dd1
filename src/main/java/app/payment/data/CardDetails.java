package app.payment.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Vector;

/**
 * A corporate account of a legal entity that the client may pay with, and the tariffs of its
 * tariff plan once loaded.
 * <p>
 * JSON: {"id", "pan", "name", "id_legal", "legal_name", "id_tariff_plan", "active"}.
 */
public class CardDetails {

    public static class LegalEntity {
        public int id;
        public String name;

        public LegalEntity(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final String id;
    private final String pan;
    private final String title;
    private final LegalEntity legalEntity;
    private final int tariffPlanId;
    private final boolean active;
    private Vector tariffs;

    public CardDetails(String id, String pan, String title, LegalEntity legalEntity, int tariffPlanId, boolean active) {
        this.id = id;
        this.pan = pan;
        this.title = title;
        this.legalEntity = legalEntity;
        this.tariffPlanId = tariffPlanId;
        this.active = active;
    }

    public static CardDetails fromJson(JSONObject json) throws JSONException {
        return new CardDetails(json.getString("id"), json.optString("pan", ""), json.optString("name", ""),
                new LegalEntity(json.getInt("id_legal"), json.optString("legal_name", "")),
                json.optInt("id_tariff_plan", 0), json.optBoolean("active", true));
    }

    public String getId() { return id; }
    public String getPan() { return pan; }
    public String getTitle() { return title; }
    public LegalEntity getLegalEntity() { return legalEntity; }
    public int getTariffPlanId() { return tariffPlanId; }
    public Vector getTariffs() { return tariffs; }
    public void setTariffs(Vector tariffs) { this.tariffs = tariffs; }

    /** The account may be used (shown in the menu and offered for payment). */
    public boolean isActive() { return active; }
    public boolean isEnabled() { return active; }
    public boolean isVisible() { return active; }
}
