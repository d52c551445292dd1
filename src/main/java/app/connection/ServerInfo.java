/*
 * Keeps what the client knows about one server: address, organisation and dispatcher ids, coverage
 * centre and radius, bonuses factor and optional extras. Freshness is judged two ways: isExpired
 * looks at the last touch or construction, isOutdated at the creation time passed in. ExtraParams
 * converts the extras to and from a JSON string, and initWithParams builds them from values, may
 * move the global search centre and stores the record through ConnectionsDatabase.
 */
package app.connection;

import java.util.Dictionary;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.connections.ConnectionsDatabase;
import app.feedback.OrderComment;
import app.location.GeoUtils;
import app.order2.OrderIdent;
import app.taxi.AppSettings;

import app.geo.GeoPoint2;

import util.StringUtils;

public class ServerInfo {
    /**
     * Five minutes in milliseconds; isExpired turns true once more than this has passed since
     * lastUpdateTime.
     */
    static final long MAX_DATA_LAG = 300000;
    static final long MAX_DATA_EXPIRY_LAG = 86400000;
    /**
     * Comes from the constructor argument, not the clock, so a record rebuilt from storage keeps
     * its original age.
     */
    private final long createdTime;
    public String address;
    int radiusMeters;
    double bonusesFactor;
    GeoPoint2 coords;
    public int dispatcherId;
    public int orgId;
    /**
     * Set to the current time on construction and by touch.
     */
    long lastUpdateTime;
    private String aboutUrl;
    private String becomeDriverUrl;
    private int addressSearchMode = 0;
    /**
     * Tracks whether extra is set: initWithParams sets it to true, and setExtra sets it from
     * whether the argument is non-null.
     */
    boolean extraSet;
    private ExtraParams extra;

    /**
     * Outdated only when older than a day and the orgId/dispatcherId pair, with 0 as the third part, is
     * not in visitedPlaces. Matching relies on OrderIdent equality.
     */
    public boolean isOutdated(Vector visitedPlaces) {
        return System.currentTimeMillis() - this.createdTime > MAX_DATA_EXPIRY_LAG && !visitedPlaces.contains(new OrderIdent(this.orgId, this.dispatcherId, 0));
    }

    public static class ExtraParams {
        GeoPoint2 coords;
        String callback;
        String dispName;
        Dictionary extraMap;
        String ykey;
        boolean useTripRating;
        int callToDriverMode;
        boolean allowCallToDriver;
        String extraInfo;
        long scoresCrc;

        public ExtraParams(GeoPoint2 coords, String callback, String dispName, String ykey, boolean useTripRating, boolean allowCallToDriver, int callToDriverMode, String extraInfo, long scoresCrc, Dictionary extraMap) {
            this.coords = coords;
            this.callback = callback;
            this.dispName = dispName;
            this.ykey = ykey;
            this.useTripRating = useTripRating;
            this.allowCallToDriver = allowCallToDriver;
            this.callToDriverMode = callToDriverMode;
            this.extraInfo = extraInfo;
            this.scoresCrc = scoresCrc;
            this.extraMap = extraMap;
        }

        /**
         * Throws JSONException for null or blank input. Missing keys fall back to an empty string,
         * false, 0 or GeoPoint2.EMPTY; extraInfo and extraMap stay null here.
         */
        public ExtraParams(String extraParams) throws JSONException {
            if (StringUtils.isBlank(extraParams)) {
                throw new JSONException("extraParams = null");
            }
            JSONObject jsonParams = new JSONObject(extraParams);
            if (jsonParams.has("city_coords")) {
                this.coords = new GeoPoint2(jsonParams.getString("city_coords"));
            } else {
                this.coords = GeoPoint2.EMPTY;
            }
            if (jsonParams.has("callback")) {
                this.callback = jsonParams.getString("callback");
            } else {
                this.callback = "";
            }
            if (jsonParams.has("disp_name")) {
                this.dispName = jsonParams.getString("disp_name");
            } else {
                this.dispName = "";
            }
            if (jsonParams.has("allow_call_to_driver")) {
                this.allowCallToDriver = jsonParams.getBoolean("allow_call_to_driver");
            } else {
                this.allowCallToDriver = false;
            }
            if (jsonParams.has("call_to_driver_mode")) {
                this.callToDriverMode = jsonParams.getInt("call_to_driver_mode");
            } else {
                this.callToDriverMode = 0;
            }
            if (jsonParams.has("ykey")) {
                this.ykey = jsonParams.getString("ykey");
            } else {
                this.ykey = "";
            }
            // The key spelling matches the one toJson writes, so the flag survives a round trip.
            if (jsonParams.has("use_trip_raiting")) {
                this.useTripRating = jsonParams.getBoolean("use_trip_raiting");
            } else {
                this.useTripRating = false;
            }
            // A missing scores_crc reads as 0.
            this.scoresCrc = jsonParams.has("scores_crc") ? jsonParams.getLong("scores_crc") : 0L;
            if (jsonParams.has("scores")) {
                JSONArray scores = jsonParams.getJSONArray("scores");
                for (int i = 0; i < scores.length(); i++) {
                    new OrderComment(scores.getJSONObject(i));
                }
            }
        }

        /**
         * Writes the keys the string constructor reads, so its output can be parsed back;
         * extraInfo and extraMap are not written and come back null.
         */
        public String toJson() throws JSONException {
            JSONObject root = new JSONObject();
            root.put("city_coords", GeoUtils.toCoordString(this.coords));
            root.put("callback", this.callback);
            root.put("disp_name", this.dispName);
            root.put("allow_call_to_driver", this.allowCallToDriver);
            root.put("call_to_driver_mode", this.callToDriverMode);
            root.put("ykey", this.ykey);
            root.put("use_trip_raiting", this.useTripRating);
            root.put("scores_crc", this.scoresCrc);
            return root.toString();
        }

        public boolean isAllowCallToDriver() {
            return this.allowCallToDriver;
        }

        public int getCallToDriverMode() {
            return this.callToDriverMode;
        }
    }

    /**
     * lastUpdateTime starts at now while createdTime comes from the caller, so a record can be old
     * by creation time yet not expired: created two days ago and built now, isExpired stays false
     * for the next five minutes.
     */
    public ServerInfo(int orgId, int dispatcherId, String address, GeoPoint2 coords, int radiusMeters, long createdTime, double bonusesFactor) {
        this.orgId = orgId;
        this.dispatcherId = dispatcherId;
        this.address = address;
        this.coords = coords;
        this.radiusMeters = radiusMeters;
        this.lastUpdateTime = System.currentTimeMillis();
        this.createdTime = createdTime;
        this.bonusesFactor = bonusesFactor;
    }

    /**
     * Also moves the search centre to the city coordinates unless location is locked or the
     * coordinates are empty. Then persists the extras through ConnectionsDatabase.
     */
    public void initWithParams(GeoPoint2 city_coords, String callback, String disp_name, String ykey, boolean use_trip_raiting, boolean allow_call_to_driver, int callToDriverMode, String costExtra, long scores_crc, Dictionary extraMap) {
        this.extraSet = true;
        this.extra = new ExtraParams(city_coords, callback, disp_name, ykey, use_trip_raiting, allow_call_to_driver, callToDriverMode, costExtra, scores_crc, extraMap);
        if (!AppSettings.locationLocked && !GeoPoint2.isEmpty(city_coords)) {
            AppSettings.searchCenter = city_coords;
        }
        ConnectionsDatabase.getInstance().updateExtraParams(this);
    }

    public int getAddressSearchMode() {
        return this.addressSearchMode;
    }

    public double getBonusesFactor() {
        return this.bonusesFactor;
    }

    public long getCreatedTime() {
        return this.createdTime;
    }

    public GeoPoint2 getCoords() {
        return this.coords;
    }

    public ExtraParams getExtra() {
        return this.extra;
    }

    public int getRadiusMeters() {
        return this.radiusMeters;
    }

    public String getAboutUrl() {
        return this.aboutUrl;
    }

    public String getBecomeDriverUrl() {
        return this.becomeDriverUrl;
    }

    /**
     * True when there are no coordinates or radiusMeters is 0 or less, meaning no limit. Otherwise
     * distance is scaled by 1000 and compared with radiusMeters: a distance of 2.5 gives 2500, which is
     * below a radiusMeters of 3000, so true.
     */
    public boolean isCloserThan(GeoPoint2 coords) {
        return GeoPoint2.isEmpty(this.coords) || this.radiusMeters <= 0 || GeoUtils.distanceBetween(this.coords, coords) * 1000.0d < ((double) this.radiusMeters);
    }

    /**
     * Passing null clears both the extras and the flag.
     */
    public void setExtra(ExtraParams extra) {
        this.extraSet = extra != null;
        this.extra = extra;
    }

    public boolean isExtraSet() {
        return this.extraSet;
    }

    /**
     * Example: touched at t, it is still fresh at t + 300000 ms and expired at t + 300001 ms,
     * since the test is strictly greater.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() - this.lastUpdateTime > MAX_DATA_LAG;
    }

    public void setAddressSearchMode(int addressSearchMode) {
        this.addressSearchMode = addressSearchMode;
    }

    public void setAboutUrl(String aboutUrl) {
        this.aboutUrl = aboutUrl;
    }

    public void setBecomeDriverUrl(String becomeDriverUrl) {
        this.becomeDriverUrl = becomeDriverUrl;
    }

    /**
     * Restarts the five-minute window of isExpired without changing createdTime.
     */
    public void touch() {
        this.lastUpdateTime = System.currentTimeMillis();
    }
}
