/*
 * Holds one order-status update decoded from JSON: the old and new state codes, whether the order
 * changed or was removed, an optional full Order2 and crew, and optional custom-price service
 * data. fromJson reads the keys and builds the object through the long constructor. That
 * constructor delegates to the short one for ident and hash, then sets the remaining fields, and
 * fromJson fills in crew and service data afterwards.
 */
package app.order2;

import org.json.JSONException;
import org.json.JSONObject;

import app.taxi.AppSettings;
import app.taxi.TaxiCar;

public class OrderUpdate {
    
    public OrderIdent notice;
    public Order2 order;
    public long hash;
    public boolean isChangedOrder;
    public int oldState;
    public int newState;
    public TaxiCar crew;
    public boolean hasExtra;
    public boolean hasService;
    public String customPriceMsg;
    public int customPriceOperationId;
    
    String queuePosition;
    
    boolean removed;

    /**
     * The order is null in a reply without one (an order removed on the server); the ident is then
     * null too. routeId becomes hash.
     */
    public OrderUpdate(long routeId, Order2 order2, boolean isUpdated, int oldState,
            int newState, boolean removed, boolean hasExtra, String queuePosition) 
    {
        this(order2 == null ? null : order2.getIdent(), routeId);
        this.isChangedOrder = isUpdated;
        this.oldState = oldState;
        this.newState = newState;
        this.removed = removed;
        this.hasExtra = hasExtra;
        this.order = order2;
        this.queuePosition = queuePosition;
    }

    /**
     * Stores the routeId argument in hash; the other fields keep their defaults.
     */
    public OrderUpdate(OrderIdent ident, long routeId) {
        this.notice = ident;
        this.hash = routeId;
    }

    /**
     * id, is_changed_order, old_state and new_state are required, and getInt or getBoolean throws
     * JSONException when one is missing. The other keys default to false, 0, empty or null.
     * crew_info is read only when has_extra is true.
     */
    public static OrderUpdate fromJson(JSONObject json) throws JSONException {
        int idCompany = json.getInt("id");
        boolean removed = json.has("is_removed")? json.getBoolean("is_removed") : false;
        long hash = json.has("hash")? json.getLong("hash") : 0; 
        boolean isUpdated = json.getBoolean("is_changed_order");
        int oldState = json.getInt("old_state");
        int newState = json.getInt("new_state");
        boolean hasExtra = json.has("has_extra") && json.getBoolean("has_extra");
        Order2 or = json.has("order")? Order2.fromJsonOrNull(json.getJSONObject("order")) : null; 
        TaxiCar crew = (hasExtra && json.has("crew_info"))? TaxiCar.fromJson(json.getJSONObject("crew_info")) : null;
        String queuePos = json.has("queue_position") ? json.getString("queue_position") : "";
        
        OrderUpdate result = new OrderUpdate(hash, or, isUpdated, oldState, newState, removed, hasExtra, queuePos);
        result.crew = crew;
        // Service data is parsed only while the setting is on; otherwise hasService stays false,
        // customPriceMsg null and customPriceOperationId 0.
        if (AppSettings.isServiceEnabled()) {
            if (json.has("service")) {
                result.hasService = true;
                JSONObject service = json.getJSONObject("service");
                if (service.has("custom_price")) {
                    JSONObject customPrice = service.getJSONObject("custom_price");
                    if (customPrice.has("msg")) {
                        result.customPriceMsg = customPrice.getString("msg");
                    }
                    if (customPrice.has("id_operation")) {
                        result.customPriceOperationId = customPrice.getInt("id_operation");
                    }
                }
            }
            
        }
        
        return result;
    }

    public boolean isRemoved() {
        return removed;
    }

}
