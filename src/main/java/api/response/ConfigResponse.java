/*
 * Turns the get_app settings reply into public fields. The JsonAnswer constructor chain calls
 * parseResponse, which first lets JsonAnswer set status and then reads every key in one pass with
 * a default, so a missing key gives 0, "" or false unless noted. The nested apush and terminal
 * objects are read only when present. The menus and corporate arrays become item Vectors through
 * CustomMenuItem.fromJson and CardDetails.fromJson, and scores are grouped by score in
 * parseScores. RouteResponse inherits this parsing unchanged for get_app_extra.
 */
package api.response;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import app.feedback.OrderComment;
import app.geo.GeoPoint2;
import app.network.HttpRequest;
import app.payment.data.CardDetails;
import model.CustomMenuItem;

/**
 * The server's settings for the app (get_app). Keys, all optional (0, "", false when absent):
 * current_orders_refresh, active_order_refresh, read_refresh, write_refresh (seconds),
 * id_tariff_plan, city_coords ("lat,lng"), phone_mask, callback, disp_name, ykey,
 * y_api_key_geocoder, use_trip_raiting, allow_fast_addr_search, addr_search_mode_online,
 * service_desk_url, allow_service_desk, id_org, id_disp, background_monitoring_interval_sec,
 * ask_rating, rating_url, allow_history, promo_code_mode, allow_auction, allow_call_to_driver,
 * call_to_driver_mode, addr_search_radius_km, addr_main; the new-order steps entrance_step,
 * addr_to_step, tariffs_step (their presence switches them on) with addr_search_mode (-1000 when
 * absent), any_addr_from, any_addr_to, required_addr_to; apush {key, app, url, pnum, sb};
 * menus [CustomMenuItem]; corporate [CardDetails]; allow_gpay, gpay_merchant_id,
 * allow_extra_bonuses, custom_map_url; scores_crc and scores [{id, score, order, text}];
 * payment_card_type (-1 when absent), allow_payment_cards, v510, use_local_geocoder,
 * terminal {id, pass, public_key}; need_update, update_url, update_message, update_available.
 */
public class ConfigResponse extends JsonAnswer {
    /**
     * Refresh periods are kept in seconds, as sent; an absent key leaves 0.
     */
    public int currentOrdersRefresh;
    public int activeOrderRefresh;
    public int tariffPlanId;
    /**
     * Holds GeoPoint2.EMPTY rather than null when city_coords is absent.
     */
    public GeoPoint2 cityCoords;
    public String phoneMask;
    public String callback;
    public String dispName;
    public String ykey;
    public String yApiKeyGeocoder;
    public boolean useTripRating;
    public boolean allowFastAddrSearch;
    public boolean addrSearchModeOnline;
    public String serviceDeskUrl;
    public boolean allowServiceDesk;
    /**
     * Read from id_org; destinationId below is read from id_disp.
     */
    public int originId;
    public int destinationId;
    public int backgroundMonitorSec;
    public boolean askRating;
    public String ratingUrl;
    public boolean allowHistory;
    public int promoCodeMode;
    public boolean allowAuction;
    public boolean allowCallToDriver;
    public int callToDriverMode;
    public double addrSearchRadiusKm;
    public String addrMain;
    /**
     * True when any of the three step keys is present, even if its value is false; the step flags
     * below hold the values themselves.
     */
    public boolean hasCreateOrderParams;
    /**
     * -1000 when the key is absent, so an absent mode is told apart from a sent 0.
     */
    public int addrSearchMode;
    public boolean anyAddrFrom;
    public boolean anyAddrTo;
    public boolean requiredAddrTo;
    public boolean entranceStep;
    public boolean addrToStep;
    public boolean tariffsStep;
    /**
     * The apush strings stay null, not "", when the reply has no apush object, because they are
     * assigned only inside that branch.
     */
    public String apushKey;
    public String apushApp;
    public String apushUrl;
    public String apushPnum;
    public String apushSb;
    /**
     * Package-private; callers outside the package ask hasApush.
     */
    boolean apush;
    /**
     * Rebuilt on every parse: empty when the reply has no menus or corporate array.
     */
    Vector menus;
    Vector corporateItems;
    public boolean allowGpay;
    public String gpayMerchantId;
    public boolean allowExtraBonuses;
    public String customMapUrl;
    public long scoresCrc;
    /** Rating comments by score: Integer score -> Vector of OrderComment. */
    public Dictionary scores;
    public int readRefresh;
    public int writeRefresh;
    /**
     * -1 when the key is absent, so a missing type is told apart from type 0.
     */
    public int paymentCardType;
    public boolean allowPaymentCards;
    public boolean v510;
    public boolean useLocalGeocoder;
    /**
     * Like the apush strings, these stay null when the reply has no terminal object.
     */
    public String terminalId;
    public String terminalPass;
    public String terminalPublicKey;
    public boolean needUpdate;
    public String updateUrl;
    public String updateMessage;
    public boolean updateAvailable;

    public ConfigResponse(String json) {
        super(json);
    }

    /**
     * Accepts only an HttpRequest, whose body is parsed; anything else, including a plain String,
     * throws IllegalArgumentException.
     */
    public static ConfigResponse from(Object object) {
        if (!(object instanceof HttpRequest))
            throw new IllegalArgumentException();
        return new ConfigResponse(((HttpRequest) object).getBody());
    }

    public boolean hasApush() {
        return apush;
    }

    /**
     * The null check covers an instance whose parseResponse never filled menus.
     */
    public boolean hasMenus() {
        return menus != null && menus.size() > 0;
    }

    /**
     * Returns the field itself, so callers share the Vector with this response.
     */
    public Vector getMenus() {
        return menus;
    }

    /** The corporate accounts (CardDetails); empty when the reply has none. */
    public Vector getCorporateItems() {
        return corporateItems;
    }

    @Override
    protected void parseResponse(JSONObject json) throws Exception {
        // Must come first so status is set before the settings are read.
        super.parseResponse(json);
        currentOrdersRefresh = json.optInt("current_orders_refresh");
        activeOrderRefresh = json.optInt("active_order_refresh");
        readRefresh = json.optInt("read_refresh");
        writeRefresh = json.optInt("write_refresh");
        tariffPlanId = json.optInt("id_tariff_plan");
        cityCoords = json.has("city_coords") ? new GeoPoint2(json.getString("city_coords")) : GeoPoint2.EMPTY;
        phoneMask = json.optString("phone_mask");
        callback = json.optString("callback");
        dispName = json.optString("disp_name");
        ykey = json.optString("ykey");
        yApiKeyGeocoder = json.optString("y_api_key_geocoder");
        useTripRating = json.optBoolean("use_trip_raiting");
        allowFastAddrSearch = json.optBoolean("allow_fast_addr_search");
        addrSearchModeOnline = json.optBoolean("addr_search_mode_online");
        serviceDeskUrl = json.optString("service_desk_url");
        allowServiceDesk = json.optBoolean("allow_service_desk");
        originId = json.optInt("id_org");
        destinationId = json.optInt("id_disp");
        backgroundMonitorSec = json.optInt("background_monitoring_interval_sec");
        askRating = json.optBoolean("ask_rating");
        ratingUrl = json.optString("rating_url");
        allowHistory = json.optBoolean("allow_history");
        promoCodeMode = json.optInt("promo_code_mode");
        allowAuction = json.optBoolean("allow_auction");
        allowCallToDriver = json.optBoolean("allow_call_to_driver");
        callToDriverMode = json.optInt("call_to_driver_mode");
        // The explicit 0 matters: without a default, optDouble gives NaN for an absent key.
        addrSearchRadiusKm = json.optDouble("addr_search_radius_km", 0);
        addrMain = json.optString("addr_main");
        // Uses has() rather than the flag values: {"entrance_step": false} still makes this true.
        hasCreateOrderParams = json.has("entrance_step") || json.has("addr_to_step") || json.has("tariffs_step");
        addrSearchMode = json.optInt("addr_search_mode", -1000);
        anyAddrFrom = json.optBoolean("any_addr_from");
        anyAddrTo = json.optBoolean("any_addr_to");
        requiredAddrTo = json.optBoolean("required_addr_to");
        entranceStep = json.optBoolean("entrance_step");
        addrToStep = json.optBoolean("addr_to_step");
        tariffsStep = json.optBoolean("tariffs_step");
        JSONObject push = json.optJSONObject("apush");
        apush = push != null;
        if (apush) {
            apushKey = push.optString("key");
            apushApp = push.optString("app");
            apushUrl = push.optString("url");
            apushPnum = push.optString("pnum");
            apushSb = push.optString("sb");
        }
        menus = new Vector();
        JSONArray items = json.optJSONArray("menus");
        for (int i = 0; items != null && i < items.length(); i++) {
            // getJSONObject throws when an element is not an object; that ends parseResponse there
            // and leaves the later fields unset.
            menus.add(CustomMenuItem.fromJson(items.getJSONObject(i)));
        }
        // The same local variable is reused for the second array; a missing corporate key gives an
        // empty Vector, not null.
        corporateItems = new Vector();
        items = json.optJSONArray("corporate");
        for (int i = 0; items != null && i < items.length(); i++) {
            corporateItems.add(CardDetails.fromJson(items.getJSONObject(i)));
        }
        allowGpay = json.optBoolean("allow_gpay");
        gpayMerchantId = json.optString("gpay_merchant_id");
        allowExtraBonuses = json.optBoolean("allow_extra_bonuses");
        customMapUrl = json.optString("custom_map_url");
        scoresCrc = json.optLong("scores_crc");
        // parseScores accepts a null list, so scores is an empty Dictionary when the key is
        // absent.
        scores = parseScores(json.optJSONArray("scores"));
        paymentCardType = json.optInt("payment_card_type", -1);
        allowPaymentCards = json.optBoolean("allow_payment_cards");
        v510 = json.optBoolean("v510");
        useLocalGeocoder = json.optBoolean("use_local_geocoder");
        JSONObject terminal = json.optJSONObject("terminal");
        if (terminal != null) {
            terminalId = terminal.optString("id");
            terminalPass = terminal.optString("pass");
            terminalPublicKey = terminal.optString("public_key");
        }
        needUpdate = json.optBoolean("need_update");
        updateUrl = json.optString("update_url");
        updateMessage = json.optString("update_message");
        updateAvailable = json.optBoolean("update_available");
    }

    /** The comments grouped by the score they belong to. */
    static Dictionary parseScores(JSONArray list) throws Exception {
        Hashtable result = new Hashtable();
        for (int i = 0; list != null && i < list.length(); i++) {
            OrderComment comment = new OrderComment(list.getJSONObject(i));
            // The first comment seen for a score creates that score's Vector; later ones are
            // appended to it.
            Vector group = (Vector) result.get(comment.getScore());
            if (group == null) {
                group = new Vector();
                result.put(comment.getScore(), group);
            }
            group.add(comment);
        }
        return result;
    }
}
