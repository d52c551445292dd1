/*
 * Holds one taxi order as read from JSON and written back to it, and turns it into the key=value
 * text sent when placing an order. The JSON constructor reads each optional key into a field with
 * a blank, zero or false default. writeJson writes back only the non-default values under the same
 * keys, and fromJsonOrNull wraps the constructor for a missing object. Route points live in the
 * inherited addresses list, with the start at index 0 and the destination last, and setFromPoint
 * and setToPoint keep that layout. The date and time fields feed the date_from string,
 * getTimeMillis and the date_time line of toRequestString.
 */
package app.order2;

import java.util.GregorianCalendar;
import java.util.Vector;

import app.taxi.AppSettings;
import app.taxi.ClientSession;
import app.taxi.Place;
import app.taxi.TaxiCar;
import app.fragments.TripState;
import app.location.GeoUtils;
import util.StringUtils;

import app.options.OrderOption;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order2 extends Order {

    /**
     * Date parts of the pickup time in calendar order, with month from 1 to 12. All five parts at
     * zero means no time was set; see parseDateFrom and setDate.
     */
    public int  year;
    public int  month;
    public int  day;
    public int hour;
    public int minute;
    public String comment;
    public String phone;

    
    /**
     * Filled only for completed or canceled orders; blank otherwise.
     */
    private String completeDate;
    
    private String factDistance;

    /**
     * Each has-flag is paired with the object after it: when the flag is false the object is null,
     * and writeJson writes the object only when the flag is set.
     */
    boolean hasCrew;
    TaxiCar crew;

    boolean hasCrewPlan;
    TaxiCar crewPlan;

    private String driverPhone = "";

    /**
     * Becomes true only when year, month and day are all non-zero after parsing or setDate, though
     * the is_specified_time key overrides the parsed value when present.
     */
    public boolean isSpecifiedTime;

    private String discountInfo;

    private String winTripInfo;

    private String serviceInfo;

    private String plan;

    private String fact;

    public int carClassId;

    public int tariffPlanId;

    public int legalId;

    public int tariffId;

    /**
     * Raw Vector whose elements are OrderOption objects, as writeJson casts it to
     * Vector<OrderOption>. It is null when the JSON had no options.
     */
    public Vector options;

    public boolean isPreliminary;
    
    public int serviceId;

    public String callNotify;

    public String smsNotify;

    public int bonusesForOrder;

    /**
     * Bonus-discount state, read and written only while AppSettings.isBonusDiscountEnabled()
     * returns true.
     */
    boolean discountByBonuses;
    double discountByBonusesFullCost;

    private boolean hasDiscount;

    private boolean hasWinTrip;

    private boolean hasFact;

    private boolean hasPlan;

    public String tariff;

    public String callPhone;

    /**
     * Builds an empty order for the user to fill in. The date fields stay 0, so writeJson omits
     * date_from until setDate or setTime runs.
     */
    public Order2() {
        callPhone = "";
        phone = "";
        
        serviceId = 0;
        carClassId = 0;
        legalId = 0;
        tariffPlanId = 0;
        tariffId = 0;
        
        isSpecifiedTime = false;
        
        discountByBonuses = false;
      
    }
    
    /**
     * Checks every optional key with json.has, so a missing key yields the default rather than an
     * exception, while a present key of the wrong type still throws JSONException. super(json)
     * runs first and sets state and addresses, which later steps read.
     */
    public Order2(JSONObject json) throws JSONException {
        super(json);
        
        if (json.has("sms_notify")) {
            smsNotify = json.getString("sms_notify");
        } else {
            smsNotify ="";
        }
        if (json.has("call_notify")) {
            callNotify = json.getString("call_notify");
        } else {
            callNotify ="";
        }
        if (json.has("call")) {
            callPhone = json.getString("call");
        } else {
            callPhone ="";
        }
        
        if (json.has("id_service")) {
            serviceId = json.getInt("id_service");
        } else {
            serviceId = 0;
        }
        if (json.has("id_car_class")) {
            carClassId = json.getInt("id_car_class");
        } else {
            carClassId = 0;
        }
        if (json.has("id_legal")) {
            legalId = json.getInt("id_legal");
        } else {
            legalId = 0;
        }
        if (json.has("id_tariff_plan")) {
            tariffPlanId = json.getInt("id_tariff_plan");
        } else {
            tariffPlanId = 0;
        }
        if (json.has("id_tariff")) {
            tariffId = json.getInt("id_tariff");
        } else {
            tariffId = 0;
        }
        if (json.has("tariff")) {
            tariff = json.getString("tariff");
        } else {
            tariff = "";
        }
        
        if (json.has("bonuses_for_order")) {
            bonusesForOrder = json.getInt("bonuses_for_order");
        } else {
            bonusesForOrder = 0;
        }
        
        // parseDateFrom also sets isSpecifiedTime, but the is_specified_time key read next
        // replaces that value, so the key wins when present.
        if (json.has("date_from")) {
            parseDateFrom(json.getString("date_from"));
        } else {
            parseDateFrom("");
        }
        if (json.has("is_specified_time")) {
            isSpecifiedTime = json.getBoolean("is_specified_time");
        } else {
            isSpecifiedTime = false;
        }
        if (json.has("is_preliminary")) {
            isPreliminary = json.getBoolean("is_preliminary");
        }  else {
            isPreliminary = false;
        }
        
        // Only the info string of the discount and win_trip objects is kept; a present object
        // without info makes getString throw.
        if (json.has("discount")) {
            hasDiscount = true;
            JSONObject discount = json.getJSONObject("discount");
            discountInfo = discount.getString("info");
        } else {
            hasDiscount = false;
            discountInfo = "";
        }
        if (json.has("win_trip")) {
            hasWinTrip = true;
            JSONObject win_trip = json.getJSONObject("win_trip"); 
            winTripInfo = win_trip.getString("info");
        } else {
            hasWinTrip = false;
            winTripInfo = "";
        }
        
        // Route points are taken from route only when the superclass produced no addresses, so an
        // order with its own address list keeps it. from fills index 0 and to becomes the last
        // entry.
        if (addresses == null || addresses.size() == 0) {
            if (json.has("route")) {
                JSONObject route = json.getJSONObject("route");
                if (route.has("from")) {
                    setFromPoint(Place.fromJson(route.getJSONObject("from")));
                }
                if (route.has("to")) {
                    setToPoint(Place.fromJson(route.getJSONObject("to")));
                }
                if (route.has("through")) {
                    int addrCount = route.getInt("through");
                }
            }
        }
        
        if (json.has("plan")) {
            hasPlan = true;
            plan = json.getString("plan");
        } else {
            hasPlan = false;
            plan = "";
        }
        if (json.has("srv")) {
            serviceInfo = json.getString("srv");
        } else {
            serviceInfo = "";
        }
        if (json.has("fact")) {
            hasFact = true;
            fact = json.getString("fact");
        } else {
            fact = "";
            hasFact = false;
        }
        
        if (json.has("crew_plan")) {
            hasCrewPlan = true;
            crewPlan = TaxiCar.fromJson(json.getJSONObject("crew_plan"));
        } else {
            hasCrewPlan = false;
            crewPlan = null;
        }
        if (json.has("crew")) {
            hasCrew = true;
            crew = TaxiCar.fromJson(json.getJSONObject("crew"));
        } else {
            hasCrew = false;
            crew = null;
        }
        
        // For completed or canceled orders complite_date is required: getString throws
        // JSONException when it is missing, which aborts the whole parse.
        if (state == TripState.Complited || state == TripState.Canceled) {
            completeDate = json.getString("complite_date");
        } else {
            completeDate = "";
        }
        
        if (json.has("comment")) {
            comment = json.getString("comment");
        } else {
            comment = "";
        }
        if (json.has("driver_phone")) {
            driverPhone = json.getString("driver_phone");
        } else {
            driverPhone = "";
        }   
        if (json.has("fact_distance")) {
            factDistance = json.getString("fact_distance");
        } else {
            factDistance = "";
        }
        
        // Options stay null when the key is absent, and an empty array yields an empty Vector.
        if (json.has("options")) {
            JSONArray data = json.getJSONArray("options");
            options = new Vector();
            for (int i = 0; i < data.length(); i++) {
                OrderOption oo = OrderOption.fromJson(data.getJSONObject(i));
                options.add(oo);
            }
        }
        
        // Reset first so the fields are 0 or false when the feature is off or the keys are
        // missing. The amount and full cost are read only when the flag is true and both keys are
        // present; otherwise bonusesDiscount stays 0 and discountByBonusesFullCost keeps its prior
        // value.
        discountByBonuses = false;
        bonusesDiscount = 0;
        if (AppSettings.isBonusDiscountEnabled()) {
            if (json.has("has_discount_by_bonuses")) {
                discountByBonuses = json.getBoolean("has_discount_by_bonuses");
            }
            if (discountByBonuses) {
                if (json.has("discount_by_bonuses_full_cost") && json.has("discount_by_bonuses")) {
                    bonusesDiscount = json.getDouble("discount_by_bonuses");
                    discountByBonusesFullCost = json.getDouble("discount_by_bonuses_full_cost");
                }
            }
        }
    }

    /**
     * Produces the string that parseDateFrom reads, without zero padding: hour 9 and minute 5 give
     * "9:5" in the time part, which parseInt reads back unchanged.
     */
    private String formatDateFrom() {
        return String.format("%d.%d.%d %d:%d", day, month, year, hour, minute);
    }

    /**
     * Returns null for a null object instead of throwing, so callers can pass an optional nested
     * object straight through.
     */
    public static Order2 fromJsonOrNull(JSONObject json) throws JSONException {
        if (json == null) { return null; }
        
        return new Order2(json);
    }

    /**
     * Expects "day.month.year hour:minute" with one space between date and time. A non-blank value
     * without the space or with too few parts throws ArrayIndexOutOfBoundsException, and a
     * non-numeric part throws NumberFormatException. A blank value clears all five fields. For
     * "0.0.0 9:5" the time becomes 9:05, but isSpecifiedTime is false because the date parts are
     * 0.
     */
    private void parseDateFrom(String dateFrom) {
        if (!StringUtils.isBlank(dateFrom)) { 
            String[] dateAndTime = dateFrom.split(" ");
            String[] date = dateAndTime[0].split("\\.");
            String[] time = dateAndTime[1].split(":");
            year = Integer.parseInt(date[2]);
            month = Integer.parseInt(date[1]);
            day = Integer.parseInt(date[0]);
            isSpecifiedTime = (year == 0 || month == 0 || day == 0) ? false : true; 
            hour = Integer.parseInt(time[0]);
            minute = Integer.parseInt(time[1]);
        } else {
            isSpecifiedTime = false;
            year = month = day = hour = minute = 0;
        }
    }

    /**
     * Appends to the inherited list, which must be non-null.
     */
    public void addPoint(Place place) {
        addresses.add(place);
    }

    /**
     * Needs at least two entries: a single entry is the start, so there is no destination and null
     * is returned.
     */
    public Place getToPoint() {
        return (addresses != null && addresses.size() > 1) ? (Place)addresses.lastElement() : null;
    }

    
    public String getFact() {
        return fact;
    }

    public String getPlan() {
        return plan;
    }

    public TaxiCar getCrew() {
        return crew;
    }

    public TaxiCar getCrewPlan() {
        return crewPlan;
    }

    /**
     * Calendar months are zero-based, hence month - 1, so month 3 is passed as 2. The calendar
     * starts at the current instant and only these five fields are set, so seconds and
     * milliseconds keep their values from the moment of the call.
     */
    public long getTimeMillis() {
        GregorianCalendar cal = new GregorianCalendar();
        cal.set(year, month -1, day, hour, minute);
        return cal.getTimeInMillis();
    }

    public double getBonusesDiscount() {
        return bonusesDiscount;
    }
    
    public double getDiscountByBonusesFullCost() {
        return discountByBonusesFullCost;
    }
    

    /**
     * Builds newline-separated key=value lines. addresses must hold at least the start at index 0,
     * or get(0) fails. Destinations are numbered from 1 in the keys, so a start and two stops give
     * to_count=2 followed by to1 and to2 keys.
     */
    public String toRequestString() {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("id_tariff_plan=%d\n", tariffPlanId));
        builder.append(String.format("id_legal=%d\n", legalId));
        builder.append(String.format("id_tariff=%d\n", tariffId));
        Place fp = (Place) addresses.get(0);

        builder.append(String.format("from=%s\n", fp.getAddressText()));
        builder.append(String.format("from_geo=%s\n", GeoUtils.formatCoords(fp.lat, fp.lon)));
        builder.append(String.format("from_type=%s\n", fp.type));

        // Only points of type place carry an id.
        if ("place".equals(fp.type)) {
            builder.append(String.format("from_id=%s\n", fp.id));
        }

        if (!StringUtils.isBlank(fp.entrance)) {
            builder.append(String.format("from_entrance=%s\n", fp.entrance));
        }

        if (!StringUtils.isBlank(fp.comment)) {
            // The start comment goes through encodeNewlines, while destination and order comments
            // go through encodeNewlinesWith with an explicit replacement, so the two use different
            // helpers.
            builder.append(String.format("from_comment=%s\n", StringUtils.encodeNewlines(fp.comment)));
        }

        builder.append(String.format("to_count=%s\n", addresses.size() - 1));
        for (int i = 1; i < addresses.size(); i++) {
            Place tp = (Place) addresses.get(i);
            builder.append(String.format("to%d=%s\n", i, tp.getAddressText()));
            builder.append(String.format("to%d_geo=%s\n", i, GeoUtils.formatCoords(tp.lat, tp.lon)));
            builder.append(String.format("to%d_type=%s\n", i, tp.type));

            if ("place".equals(tp.type)) {
                builder.append(String.format("to%d_id=%s\n", i, tp.id));
            }

            if (!StringUtils.isBlank(tp.comment)) {
                builder.append(String.format("to%d_comment=%s\n", i, StringUtils.encodeNewlinesWith(tp.comment, "#\\#")));
            }
        }

        builder.append(String.format("is_specified_time=%s\n", isSpecifiedTime? "true" : "false"));
        // preliminary carries the same value as is_specified_time.
        builder.append(String.format("preliminary=%s\n", !isSpecifiedTime ? "false" : "true"));
       
        if (isSpecifiedTime) {
            // Unlike formatDateFrom, this pads the fields and uses a four-digit year: day 5, month
            // 3, hour 9 and minute 5 give 05.03.<year> 09:05.
            builder.append(String.format("date_time=%td.%<tm.%<tY %<tH:%<tM\n", getTimeMillis()));
        }
        
        // A blank phone is replaced by the session phone, and that value is kept in the field, so
        // later calls reuse it.
        if (StringUtils.isBlank(phone)) {
            phone = ClientSession.getInstance().getPhone();
        }
        builder.append(String.format("phone=%s\n", phone));
        // callback_phone is sent only when it differs, ignoring case, from the phone sent above.
        if (!StringUtils.isBlank(callPhone)) {
            if (!callPhone.equalsIgnoreCase(phone)) {
                builder.append(String.format("callback_phone=%s\n", callPhone));
            }
        }
        if (!StringUtils.isBlank(comment)) {
            builder.append(String.format("comment=%s\n", StringUtils.encodeNewlinesWith(comment, "#\\#")));
        }

        // The three price keys come from inherited fields and are sent only when hasLocation is
        // set.
        if (hasLocation) {
            builder.append(String.format("custom_price=%s\n", priceText));
            builder.append(String.format("custom_price_base=%s\n", bonusText));
            builder.append(String.format("default_price=%s\n", totalText));
        }

        if (bonusesUsed) {
            // Within this branch use_bonuses is always 1.
            builder.append(String.format("use_bonuses=%d\n", bonusesUsed ? 1 : 0));
            builder.append(String.format("bonuses_used=%d\n", bonusesUsedCount));
            builder.append(String.format("bonuses_discount=%s\n", StringUtils.formatNumber(bonusesDiscount, '.', 2)));
        }
        
        if (isPayByCard()) {
            builder.append(String.format("is_payment_by_card=%d\n", 1));
        }
        
        if (isAuctionVisible()) {
            builder.append("is_auction=true\n");
        }

        if (googlePay) {
            builder.append("is_gpay=1\n");
            // The token goes through encodeNewlines, keeping it on its own line of the key=value
            // text.
            builder.append("gpay_token=" + StringUtils.encodeNewlines(gpayToken) + "\n");
        }
        
        return builder.toString();
    }

    public boolean isFact() {
        return hasFact;
    }

    public boolean hasCrew() {
        return hasCrew;
    }

    /**
     * Both this and hasCrewOffer report the crew_plan flag, that is, whether a planned car was
     * received.
     */
    public boolean isCrewAssigned() {
        return hasCrewPlan;
    }

    public boolean hasCrewOffer() {
        return hasCrewPlan;
    }

    @Override
    public int getRank() {
        return 1;
    };
    
    /**
     * Mirrors the JSON constructor key by key and omits zero, blank and false values. The
     * constructor reads those absent keys back as its defaults.
     */
    @Override
    protected void writeJson(JSONObject json) throws JSONException {
        super.writeJson(json);

        if (!StringUtils.isBlank(smsNotify)) {
            json.put("sms_notify", smsNotify);
        }
        if (!StringUtils.isBlank(callNotify)) {
            json.put("call_notify", callNotify);
        }
        if (!StringUtils.isBlank(callPhone)) {
            json.put("call", callPhone);
        }
        if (serviceId != 0) {
            json.put("id_service", serviceId);
        }
        if (carClassId != 0) {
            json.put("id_car_class", carClassId);
        }
        if (tariffPlanId != 0) {
            json.put("id_tariff_plan", tariffPlanId);
        }
        if (legalId != 0) {
            json.put("id_legal", legalId);
        }
        if (tariffId != 0) {
            json.put("id_tariff", tariffId);
        }
        if (!StringUtils.isBlank(tariff)) {
            json.put("tariff", tariff);
        }
        
        if (bonusesForOrder > 0) {
            json.put("bonuses_for_order", bonusesForOrder);
        }
        
        if (isSpecifiedTime) {
            json.put("is_specified_time", isSpecifiedTime);
        }
        if (isPreliminary) {
            json.put("is_preliminary", isPreliminary);
        }
        // date_from is written whenever any part is non-zero, even with isSpecifiedTime false, so
        // a time without a date survives. On reading, the absent is_specified_time key keeps the
        // flag false.
        if (!(year == 0 && month == 0 && day == 0 && hour == 0 && minute == 0)) {
            json.put("date_from", formatDateFrom());
        }
        
        if (hasDiscount) {
            JSONObject discount = new JSONObject();
            discount.put("info", discountInfo);
            
            json.put("discount", discount); 
        }
        if (hasWinTrip) {
            JSONObject winTrip = new JSONObject();
            winTrip.put("info", winTripInfo);

            json.put("win_trip", winTrip);
        }
        if (hasPlan) {
            json.put("plan", plan);
        }
        if (hasFact) {
            json.put("fact", fact);
        }
        if (!StringUtils.isBlank(serviceInfo)) {
            json.put("srv", serviceInfo);
        }
        
        // crewPlan and crew are dereferenced here, so each has-flag must only be true while its
        // object is set.
        if (hasCrewPlan) {
            json.put("crew_plan", crewPlan.toJson());
        }
        if (hasCrew) {
            json.put("crew", crew.toJson());
        }
        
        if (!StringUtils.isBlank(completeDate)) {
            json.put("complite_date", completeDate);
        }
        if (!StringUtils.isBlank(comment)) {
            json.put("comment", comment);
        }
        
        if (!StringUtils.isBlank(driverPhone)) {
            json.put("driver_phone", driverPhone);
        }
        
        if (!StringUtils.isBlank(factDistance)) {
            json.put("fact_distance", factDistance);
        }
        
        // allow is inherited and set through setAllowScore.
        if (allow) {
            json.put("allow_score", allow);
        }
        
        if (options != null && options.size() > 0) {
            JSONArray data = new JSONArray();
            for (OrderOption option: ((Vector<OrderOption>)options)) {
                data.put(option.toJson());
            }
            json.put("options", data);
        }
        
        
        // Written only under the same setting that gates reading. Both amounts go through
        // StringUtils.formatNumber with '.' and 2.
        if (AppSettings.isBonusDiscountEnabled()) {
            if (discountByBonuses) {
                json.put("has_discount_by_bonuses", discountByBonuses);
                json.put("discount_by_bonuses_full_cost", StringUtils.formatNumber(discountByBonusesFullCost, '.', 2));
                json.put("discount_by_bonuses", StringUtils.formatNumber(bonusesDiscount, '.', 2));
            }
        }
    }


    /**
     * Replaces an existing entry, so index must be within the current size.
     */
    public void setPoint(int index, Place pl) {
        addresses.set(index, pl);
    }

    public void setFromPoint(Place place) {
        if (addresses.size() > 0) {
            setPoint(0, place);
        } else {
            addPoint(place);
        }
    }

    /**
     * Keeps the destination last. With two or more entries the last one is replaced, with one
     * entry the point is appended, and with none a null start is added first so the point lands at
     * index 1. [A] becomes [A, B], and [A, X, Y] becomes [A, X, B].
     */
    public void setToPoint(Place point) {
        if (addresses.size() > 1) {
            setPoint(addresses.size() - 1, point);
        } else {
            if (addresses.size() == 0) {
                addPoint(null);
            }
            addPoint(point);
        }
    }
    
    public void setAllowScore(boolean allowScore) {
        allow = allowScore;
    }
    
    public boolean isAllowScore() {
        return allow;
    }

    /**
     * Recomputes isSpecifiedTime from the three date parts; setTime does not touch the flag, so
     * both calls are needed before getTimeMillis gives the full pickup time.
     */
    public void setDate(int year2, int month2, int day2) {
        this.year = year2;
        this.month = month2;
        this.day = day2;
        isSpecifiedTime = (year == 0 || month == 0 || day == 0) ? false : true; 
    }

    public boolean hasDiscountByBonuses() {
        return discountByBonuses;
    }

    
    @Override
    public Place getFirstAddress() {
        // Returns null for a null or empty list rather than throwing.
        return (this.addresses != null && this.addresses.size() >0)? (Place)this.addresses.firstElement() : null;
    }

    public void setDiscountByBonusesFullCost(double discountByBonusesFullCost) {
        this.discountByBonusesFullCost = discountByBonusesFullCost;
    }

    public void setOptions(Vector options2) {
        options = options2;
    }

    public void setDiscountByBonuses(boolean discountByBonuses) {
        this.discountByBonuses = discountByBonuses;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }
    
    
}
