/*
 * Holds one order's identity, route, state, price and payment details. The JSON constructor reads
 * them from a server or stored object, tolerating missing keys. writeJson and toJsonString write
 * them back in a shape that the constructor accepts again. toJsonString is final, while writeJson
 * is protected, so subclasses add their own keys by overriding writeJson. Most fields are plain
 * data with setters, but several getters and writers depend on flags such as finished, bonusesUsed
 * and AppSettings.multiServer.
 */
package app.order2;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.JsonUtils;
import util.StringUtils;

import app.fragments.TripState;
import app.taxi.AppSettings;
import app.taxi.Place;
import app.logging.Logger;

public class Order {
    /**
     * Read from "hash" when present; otherwise it stays 0.
     */
    public long hash;
    public TripState state;
    public boolean deleted;
    public int score;
    public boolean allow;
    public boolean googlePay;
    public String gpayToken;
    /**
     * Vector of Place objects; both constructors set it to a non-null vector.
     */
    protected Vector addresses;
    protected boolean hasBonusDiscount;
    protected String bonusText;
    protected String totalText;
    protected String priceText;

    /**
     * Only when true is arriveTime written back as "arrive_time".
     */
    boolean hasArriveTime = false;
    String arriveTime = "";
    /**
     * The "payment_card" block is written only when this is not blank.
     */
    String paymentCardId = "";
    String paymentCardName = "";
    protected double bonusesDiscount;

    protected boolean hasLocation;
    protected boolean payByCard, bonusesUsed;
    protected int bonusesUsedCount;
    protected boolean finished;
    protected double costWithoutBonuses;
    boolean auction;
    private OrderIdent ident;
    private String created;
    private int closeResult;
    private double cost;

    /**
     * Fields not set here keep Java defaults, so costWithoutBonuses is 0 and the auction and bonus
     * flags are false.
     */
    public Order() {
        ident = OrderIdent.DEFAULT;
        hash = 0;
        addresses = new Vector();
        state = TripState.Unknown;
        cost = 0;
        created = "";
        deleted = false;
        score = -1;
        allow = true;
        closeResult = 0;
        payByCard = false;
    }

    /**
     * Without an "ident" key, the identity is built from a required "id", which becomes the
     * routeId, with origin and destination set to 0.
     */
    public Order(JSONObject json) throws JSONException {
        if (!json.has("ident")) {
            ident = new OrderIdent(0, 0, json.getInt("id"));
        } else {
            // The ident value is first read as text holding a JSON object; if that fails, it is
            // read as a nested object instead.
            try {
                ident = OrderIdent.fromJson(new JSONObject(json.getString("ident")));
            } catch (JSONException e) {
                ident = OrderIdent.fromJson(json.getJSONObject("ident"));
            }
        }
        if (json.has("hash")) {
            hash = json.getLong("hash");
        }
        if (json.has("deleted")) {
            deleted = json.getBoolean("deleted");
        } else
            deleted = false;

        // These defaults stay in place when neither score_info nor score is present. If score_info
        // is malformed, the error is only logged, and any value read before the failure is kept.
        allow = true;
        score = -1;
        if (json.has("score_info")) {
            try {
                JSONObject score_info = json.getJSONObject("score_info");
                if (score_info.has("allow"))
                    allow = score_info.getBoolean("allow");

                if (score_info.has("score"))
                    score = score_info.getInt("score");
            } catch (JSONException e) {
                Logger.d(e);
            }
        }
        // A bare "score" is used only when score_info is absent, and it sets allow = score <= 0.
        // For example, score 3 gives allow false and score 0 gives allow true.
        if (json.has("score") && !json.has("score_info")) {
            score = json.getInt("score");
            allow = score <= 0;
        } else if (!json.has("score_info")) {
            score = -1;
        }

        // Each address is parsed by Place.fromJson in array order. A missing or empty array leaves
        // the vector empty.
        addresses = new Vector();
        if (json.has("addresses")) {
            JSONArray a = json.getJSONArray("addresses");
            if (a.length() > 0) {
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.getJSONObject(i);
                    Place address = Place.fromJson(o);
                    addresses.add(address);
                }
            }
        }
        state = TripState.Unknown;
        if (json.has("state")) {
            state = stateFromCode(json.getInt("state"));
        }
        if (json.has("close_result")) {
            closeResult = json.getInt("close_result");
        } else {
            closeResult = 0;
        }

        // When "created" is absent, created stays null here, unlike the empty string that the
        // no-argument constructor sets.
        if (json.has("created")) {
            created = json.getString("created");
        }
        cost = 0;
        if (json.has("cost")) {
            cost = json.getDouble("cost");
        }

        payByCard = false;
        if (json.has("is_payment_by_card")) {
            payByCard = json.getBoolean("is_payment_by_card");
        }

        this.bonusesUsed = false;
        this.bonusesUsedCount = 0;
        this.bonusesDiscount = 0;
        // The count and the discount are read only when "bonuses_use" exists; otherwise both stay
        // 0.
        if (json.has("bonuses_use")) {
            this.bonusesUsed = json.getBoolean("bonuses_use");
            if (json.has("bonuses_used")) {
                this.bonusesUsedCount = json.getInt("bonuses_used");
            }
            if (json.has("bonuses_discount")) {
                this.bonusesDiscount = json.getDouble("bonuses_discount");
            }
        }
        if (json.has("arrive_time")) {
            hasArriveTime = true;
            arriveTime = json.getString("arrive_time");
        } else {
            hasArriveTime = false;
        }

        if (json.has("is_finished")) {
            this.finished = json.getBoolean("is_finished");
        } else
            this.finished = false;

        // This runs after cost is read, because the absent-key branch copies cost. When the key is
        // true, "cost_without_bonuses" is required and getDouble throws if it is missing. When the
        // key is false, costWithoutBonuses stays 0.
        if (json.has("has_bonus_discount")) {
            this.hasBonusDiscount = json.getBoolean("has_bonus_discount");
            if (this.hasBonusDiscount) {
                this.costWithoutBonuses = json.getDouble("cost_without_bonuses");
            }
        } else {
            this.hasBonusDiscount = false;
            this.costWithoutBonuses = this.cost;
        }
        if (json.has("payment_card")) {
            JSONObject payment_card = json.getJSONObject("payment_card");
            if (payment_card.has("id")) {
                this.paymentCardId = payment_card.getString("id");
            }
            if (payment_card.has("name")) {
                this.paymentCardName = payment_card.getString("name");
            }
        }
        if (json.has("is_auction")) {
            this.auction = json.getBoolean("is_auction");
        } else {
            this.auction = false;
        }
        // is_gpay and gpay_token fall back to false and an empty string through JsonUtils.
        this.googlePay = JsonUtils.optBoolean(json, "is_gpay", false);
        this.gpayToken = JsonUtils.optString(json, "gpay_token", "");

    }

    public void setPayByCard(boolean payByCard) {
        this.payByCard = payByCard;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Logs any JSONException and returns null instead of a JSON string.
     */
    public final String toJsonString() {
        try {
            JSONObject json = new JSONObject();
            writeJson(json);
            return json.toString();
        } catch (JSONException e) {
            Logger.d(e);
            return null;
        }
    }

    /**
     * Returns null when there are no addresses; otherwise the first element, cast to Place.
     */
    public Place getFirstAddress() {
        if (addresses == null || addresses.size() == 0)
            return null;
        return (Place) addresses.elementAt(0);
    }

    public Vector getAddresses() {
        return addresses;
    }

    public String getArrivalTime() {
        return arriveTime;
    }

    public double getCost() {
        return cost;
    }

    public double getCostWithoutBonuses() {
        return costWithoutBonuses;
    }

    public OrderIdent getIdent() {
        return ident;
    }

    public String getPaymentCardId() {
        return paymentCardId;
    }

    public int getScore() {
        return score;
    }

    public TripState getState() {
        return state;
    }

    /**
     * Same value as getState.
     */
    public TripState getStatus() {
        return state;
    }

    /**
     * Same value as getState.
     */
    public TripState getTripState() {
        return state;
    }

    public double getTotalCost() {
        return cost;
    }

    /**
     * Codes 0 to 7 map to fixed states, and any other code gives Unknown. writeJson uses
     * OrderNotifications.codeFromState for the reverse direction.
     */
    TripState stateFromCode(int code) {
        switch (code) {
            case 0:
                return TripState.Unknown;

            case 1:
                return TripState.Created;

            case 2:
                return TripState.Leave;

            case 3:
                return TripState.Wait;

            case 4:
                return TripState.Running;

            case 5:
                return TripState.Stop;

            case 6:
                return TripState.Complited;

            case 7:
                return TripState.Canceled;

            default:
                return TripState.Unknown;
        }
    }

    /**
     * Always 0 in this class.
     */
    public int getRank() {
        return 0;
    }

    public boolean hasArrivalTime() {
        return hasArriveTime;
    }

    /**
     * Score and allow are always written inside score_info, so reading the output back takes the
     * score_info branch. Addresses are omitted when the list is empty, which reads back as an
     * empty vector. Bonus fields are written only when bonusesUsed is true, matching the reader's
     * need for "bonuses_use".
     */
    protected void writeJson(JSONObject json) throws JSONException {
        json.put("ident", this.ident.toJson());
        json.put("hash", this.hash);

        json.put("deleted", deleted);

        JSONObject score_info = new JSONObject();

        score_info.put("score", score);
        score_info.put("allow", allow);

        json.put("score_info", score_info);

        JSONArray a = new JSONArray();
        if (addresses != null && addresses.size() > 0) {
            for (int i = 0; i < addresses.size(); i++) {
                Place addr = (Place) addresses.elementAt(i);
                a.put(addr.toJson());
            }
            json.put("addresses", a);
        }
        json.put("state", OrderNotifications.codeFromState(state));
        json.put("close_result", closeResult);
        json.put("created", created);
        json.put("is_payment_by_card", payByCard);
        json.put("cost", cost);
        if (this.bonusesUsed) {
            json.put("bonuses_use", this.bonusesUsed);
            json.put("bonuses_used", this.bonusesUsedCount);
            json.put("bonuses_discount", this.bonusesDiscount);
        }
        if (hasArriveTime)
            json.put("arrive_time", arriveTime);

        json.put("is_finished", this.finished);
        // has_bonus_discount is written only for finished orders. An unfinished order read back
        // therefore has costWithoutBonuses equal to cost.
        if (this.finished) {
            json.put("has_bonus_discount", this.hasBonusDiscount);
            if (this.hasBonusDiscount) {
                json.put("cost_without_bonuses", this.costWithoutBonuses);
            }
        }
        if (!StringUtils.isBlank(this.paymentCardId)) {
            JSONObject payment_card = new JSONObject();
            payment_card.put("id", this.paymentCardId);
            payment_card.put("name", this.paymentCardName);
            json.put("payment_card", payment_card);
        }

        // isAuctionVisible is also true in multiServer mode, so "is_auction" can be written with a
        // value of false.
        if (isAuctionVisible()) {
            json.put("is_auction", this.auction);
        }
        json.put("is_gpay", this.googlePay);
        json.put("gpay_token", this.gpayToken);
    }

    /**
     * Returns the visibility check, so it is true in multiServer mode whatever the auction field
     * holds.
     */
    public boolean isAuction() {
        return isAuctionVisible();
    }

    public boolean isAuctionVisible() {
        return AppSettings.multiServer || this.auction;
    }

    /**
     * Closed means either Complited or Canceled; other states, including Unknown, are not closed.
     */
    public final boolean isClosed() {
        return this.state == TripState.Complited || this.state == TripState.Canceled;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean hasBonusDiscount() {
        return hasBonusDiscount;
    }

    public boolean isPayByCard() {
        return this.payByCard;
    }

    /**
     * A null argument empties the current vector in place instead of replacing it. Callers holding
     * the vector from getAddresses therefore see it cleared.
     */
    public void setAddresses(Vector addresses) {
        if (addresses == null) {
            if (this.addresses != null) {
                this.addresses.clear();
            }
        } else {
            this.addresses = addresses;
        }
    }

    public void setAuction(boolean auction) {
        this.auction = auction;
    }

    public void setBonuses(boolean used,
                           int bonusesUsed, double discount) {
        this.bonusesUsed = used;
        this.bonusesUsedCount = bonusesUsed;
        this.bonusesDiscount = discount;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public void setCostWithoutBonuses(double costWithoutBonuses) {
        this.costWithoutBonuses = costWithoutBonuses;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setHasBonusDiscount(boolean hasBonuses) {
        this.hasBonusDiscount = hasBonuses;
    }

    /**
     * Sets hasLocation and formats the three amounts with two decimals and a '.' separator into
     * the text fields. It then records the bonus values through setBonuses.
     */
    public void setPrices(double priceCost,
                              double bonusCost, double totalCost, boolean used, int bonusesUsed, double discount) {
        this.hasLocation = true;

        this.priceText = StringUtils.formatNumber(priceCost, '.',
                2);
        this.bonusText = StringUtils.formatNumber(bonusCost, '.',
                2);
        this.totalText = StringUtils.formatNumber(totalCost, '.',
                2);

        setBonuses(used, bonusesUsed, discount);
    }
}
