package app.taxi;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;

import java.util.Vector;

import app.connection.ServerInfo;
import app.connection.ServerRoute;
import app.geo.GeoPoint2;
import app.resources.StringResources;
import util.StringUtils;

/**
 * Process-wide settings: the server connection, what the server's config switches on, and the
 * few values kept in the default SharedPreferences.
 * <p>
 * No address is built in. A run points the app at a server by filling serverRoutes (e.g.
 * ServerRoute(2, "127.0.0.1:8080", false)); geocoderHost and instanceInfoHost, when set, replace
 * the hosts of the geocoder URLs and of the version check.
 */
public class AppSettings {

    // ---- server connection ----

    /** The discovery routes, tried from the first; ServerRoute entries. */
    public static Vector serverRoutes = new Vector();
    /** The address (host:port) of the server found by discovery; "" until one answered. */
    public static String serverKey = "";
    /** The server the background poller found by itself. */
    public static String serverUrl = "";
    /** host:port for the geocoder requests; null keeps the hosts the URLs name. */
    public static String geocoderHost;
    /** host:port for the version check of a new order; null keeps the page's own host. */
    public static String instanceInfoHost;

    /** Setting that holds the id sent to get_server_address_by_id. */
    public static final String serverListKey = "server_list_id";
    public static final String serverAddressKey = serverListKey;
    static final String serverAddressPref = "server_address";
    static final String activeServerIndexPref = "active_server_index";
    static final String connectionStartPref = "connection_start";

    /** The AES key and IV of the server protocol (16 bytes each). */
    public static final String cipherKey = "mXc7Rq2LtW9pZk4B";
    public static final String cipherIv = "Hs3vN8yQe1Jd6Uo5";
    public static final String key = cipherKey;
    public static final String iv = cipherIv;
    public static final String aesKey = cipherKey;
    public static final String aesIv = cipherIv;
    public static final String paymentKey = cipherKey;
    public static final String paymentIv = cipherIv;

    /** Several region servers chosen by position (orders are then auctions) instead of one. */
    public static boolean multiServer;
    public static boolean serviceMode;
    public static String peerId = "";
    public static String peerIdDomain = "";
    public static String API_KEY = "";

    // ---- values of the server's config (get_app) ----

    public static boolean configLoaded;
    public static int currentOrdersRefresh = 30;
    public static int activeOrderRefresh = 10;
    public static int tariffPlanId;
    public static int originId;
    public static int destinationId;
    /** The city's centre: address search is limited to searchRadius km around it. */
    public static GeoPoint2 searchCenter;
    public static double searchRadius;
    public static String phoneMask = "";
    /** The dispatcher's phone for a callback. */
    public static String callback = "";
    public static String companyName = "";
    public static String languageKey = "";
    public static String geocodeApiKey = "";
    public static boolean useTripRating;
    public static boolean allowFastAddrSearch;
    public static boolean addrSearchModeOnline;
    public static String serviceDeskUrl = "";
    public static boolean allowServiceDesk;
    public static boolean askRating;
    public static String ratingUrl = "";
    public static boolean allowHistory;
    public static int promoCodeMode;
    public static boolean auctionEnabled;
    public static boolean allowCallToDriver;
    public static int callToDriverMode;
    public static String addrMain = "";
    /** The new-order steps follow showAddrFromConfirm, showAddrToSelector, showTariffSelector. */
    public static boolean customConfig;
    public static boolean showAddrFromConfirm;
    public static boolean showAddrToSelector;
    public static boolean showTariffSelector;
    public static boolean addrToRequired;
    /** Address search mode set by the config; -1000 = the user's setting. */
    public static int geoSourceOverride = -1000;
    public static boolean anyAddrFrom;
    public static boolean anyAddrTo;
    public static String apushKey;
    public static String apushApp;
    public static String apushUrl;
    public static String apushPnum;
    public static String apushSb;
    /** CustomMenuItem entries of the drawer. */
    public static Vector customMenus;
    /** The corporate accounts (CardDetails) of the client. */
    public static Vector linkedCards;
    public static boolean googlePayEnabled;
    /** The bonus programme. */
    public static boolean allowExtraBonuses;
    /** Tile URL of the service's own map. */
    public static String cmActivatedValue;
    /** Bank cards: -1 none, 0 the acquiring SDK's cards, 1 cards kept by the server. */
    public static int paymentCardType = -1;
    public static boolean bankCardsEnabled;
    public static boolean v510;
    /** Reverse geocoding by the taxi server (its place format) instead of the geocoder. */
    public static boolean useLocalGeocoder;

    // ---- built-in switches ----

    public static boolean orderStepsEnabled = true;
    public static boolean registrationRequired;
    public static boolean driverMode;
    public static boolean orderMode;
    public static boolean debug;
    public static boolean debugMode;
    public static boolean priceSelectionEnabled = true;
    public static boolean customPriceEnabled = true;
    public static boolean promoAllowed = true;
    public static boolean notificationsEnabled = true;
    public static boolean userMessagesOnly;
    public static boolean shortPollingMode;
    public static boolean yandexSuggest;
    public static boolean returnToSummary;
    public static boolean addressEnabled = true;
    public static boolean searchEnabled = true;
    public static boolean searchPrefEnabled = true;
    public static boolean skipEnabled;
    public static boolean disableSearch;
    public static int disableSearchCode = -1;
    public static boolean manualAddressEnabled = true;
    public static boolean manualPickupAddressEnabled = true;
    public static boolean isQuickAreaEnabled = true;
    public static boolean callByServerSettings = true;
    public static boolean callAlwaysAvailable;
    public static boolean cashEnabled = true;
    public static boolean shareEnabled = true;
    public static boolean bonusHistoryEnabled = true;
    public static boolean showDiscountImage = true;
    public static boolean brandedTheme;
    public static boolean referralFriendsMode = true;
    public static int paymentConfirmMode;
    public static boolean detailsEnabled = true;
    public static boolean backgroundDisabled;
    public static boolean serviceStopped;
    public static boolean locationLocked;
    public static int notificationColor = 0xFFFFC107;
    public static String language = "ru-RU";
    public static double defaultLat;
    public static double defaultLon;
    public static IGeoPoint defaultMapCenter = new GeoPoint(55.751244, 37.618423);
    /** JSON with "initial_params" (e.g. "map_mode") applied on the first start of a version. */
    public static String initialParams;
    public static byte[] data;

    // ---- state ----

    public static boolean appActive;
    public static boolean appRunning;
    public static boolean serviceConnected;
    public static boolean pushEnabled;
    public static double lastLatitude;
    public static double lastLongitude;
    public static String guid;
    public static String activationMessage;

    // ---- preference keys ----

    public static final String PREF_MAP_MODE = "map_mode";
    public static final String mapModeKey = PREF_MAP_MODE;
    public static final String PREF_AUTO_USE_BANK_CARDS = "auto_use_bank_cards";
    public static final String PREF_KEEP_UP = "keep_up";
    public static final String prefKeyRated = "rated";
    public static final String ratedKey = prefKeyRated;
    public static final String prefKeyRatingPostpone = "rating_postpone";
    public static final String ratingDelayKey = prefKeyRatingPostpone;
    public static final String firstRunKey = "first_run";
    public static final String versionKey = "app_version";
    public static final String flagKey = "use_trip_rating";
    public static final String scoresCrcKey = "scores_crc";
    public static final String geoSourcePrefKey = "geo_source";
    static final String deviceTokenPref = "device_token";
    static final String lastLatitudePref = "last_lat";
    static final String lastLongitudePref = "last_lon";

    // ---- server connection ----

    /** The route discovery starts from: the active one, which the background poller moves on. */
    public static ServerRoute getFirstServerRoute(Context context, SharedPreferences prefs) {
        return getActiveRoute(context, prefs);
    }

    /** The route at the stored index; the index wraps round the list. */
    public static ServerRoute getActiveRoute(Context context, SharedPreferences prefs) {
        if (serverRoutes.isEmpty()) {
            return null;
        }
        return (ServerRoute) serverRoutes.elementAt(prefs.getInt(activeServerIndexPref, 0) % serverRoutes.size());
    }

    public static void advanceServerIndex(Context context, SharedPreferences prefs) {
        if (!serverRoutes.isEmpty()) {
            int index = (prefs.getInt(activeServerIndexPref, 0) + 1) % serverRoutes.size();
            prefs.edit().putInt(activeServerIndexPref, index).commit();
        }
    }

    /** The last address tried or found, kept across starts. */
    public static String getServerAddress(Context context, SharedPreferences prefs) {
        return prefs.getString(serverAddressPref, "");
    }

    public static void saveServerAddress(Context context, SharedPreferences prefs, String address) {
        prefs.edit().putString(serverAddressPref, address).commit();
    }

    public static void clearServerAddress(Context context, SharedPreferences prefs) {
        prefs.edit().remove(serverAddressPref).commit();
    }

    public static void markConnectionStart(Context context, SharedPreferences prefs) {
        prefs.edit().putLong(connectionStartPref, System.currentTimeMillis()).commit();
    }

    /** The server in use. */
    public static String getServerAddress() {
        return serverKey;
    }

    /**
     * The server in use with its service ids, or null before one is found. Its extras are the
     * settings it sent with get_app (a region server's come from get_app_extra), e.g. whether the
     * client may call the driver.
     */
    public static ServerInfo getCurrentServer() {
        if (StringUtils.isBlank(serverKey)) {
            return null;
        }
        ServerInfo server = new ServerInfo(originId, destinationId, serverKey, searchCenter, 0, System.currentTimeMillis(), 0.0);
        server.setExtra(new ServerInfo.ExtraParams(searchCenter, callback, companyName, geocodeApiKey, useTripRating,
                allowCallToDriver, callToDriverMode, addrMain, 0L, null));
        return server;
    }

    public static ServerInfo getSelectedServer() {
        return getCurrentServer();
    }

    /** url with its host replaced by geocoderHost when that is set; taxi server URLs stay. */
    public static String geocoderUrl(String url) {
        if (StringUtils.isBlank(geocoderHost) || url == null || url.contains("/clientapi")) {
            return url;
        }
        return url.replaceFirst("^https?://[^/]+", "http://" + geocoderHost);
    }

    // ---- preferences ----

    static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getStringSetting(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static int getIntSetting(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static boolean readBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static boolean isFlagEnabled(Context context, String key, boolean defValue) {
        return readBoolean(context, key, defValue);
    }

    public static void loadSettings(Context context) {
        loadSettings(context, prefs(context));
    }

    /** Reads the stored last location. */
    public static void loadSettings(Context context, SharedPreferences prefs) {
        lastLatitude = Double.longBitsToDouble(prefs.getLong(lastLatitudePref, 0L));
        lastLongitude = Double.longBitsToDouble(prefs.getLong(lastLongitudePref, 0L));
    }

    public static void saveLastLocation(Context context, GeoPoint2 point) {
        prefs(context).edit().putLong(lastLatitudePref, Double.doubleToLongBits(point.latitude))
                .putLong(lastLongitudePref, Double.doubleToLongBits(point.longitude)).commit();
    }

    /** The stored last location, or null when none is stored. */
    public static IGeoPoint loadMapCenter(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(lastLatitudePref)) {
            return null;
        }
        return new GeoPoint(Double.longBitsToDouble(prefs.getLong(lastLatitudePref, 0L)),
                Double.longBitsToDouble(prefs.getLong(lastLongitudePref, 0L)));
    }

    public static JSONObject loadInitialParams(Context context) {
        if (StringUtils.isBlank(initialParams)) {
            return null;
        }
        try {
            return new JSONObject(initialParams);
        } catch (JSONException e) {
            return null;
        }
    }

    public static void saveDeviceToken(Context context, String token) {
        prefs(context).edit().putString(deviceTokenPref, token).commit();
    }

    public static void saveToken(Context context, String token) {
        saveDeviceToken(context, token);
    }

    public static void setMenus(Vector menus) {
        customMenus = menus;
    }

    // ---- state ----

    public static void setActive(boolean active) {
        appActive = active;
    }

    /** The activity is shown, so fragments may be changed. */
    public static boolean isReady() {
        return appActive;
    }

    public static boolean isAppVisible() {
        return appActive;
    }

    public static void setServiceConnected(boolean connected) {
        serviceConnected = connected;
    }

    /** The client service is bound and a server was found. */
    public static boolean isNetworkReady() {
        return serviceConnected && !StringUtils.isBlank(serverKey);
    }

    public static boolean isEnabled() {
        return isNetworkReady();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isStopped() {
        return serviceStopped;
    }

    // ---- switches ----

    public static boolean isBonusesEnabled() {
        return allowExtraBonuses;
    }

    public static boolean bonusesEnabled() { return isBonusesEnabled(); }
    public static boolean isBonusEnabled() { return isBonusesEnabled(); }
    public static boolean hasBonusesEnabled() { return isBonusesEnabled(); }
    public static boolean isDiscountEnabled() { return isBonusesEnabled(); }
    public static boolean isBonusDiscountEnabled() { return isBonusesEnabled(); }
    public static boolean hasBonus() { return isBonusesEnabled(); }
    public static boolean showBonusIcon() { return isBonusesEnabled(); }

    public static boolean isAuctionEnabled() {
        return auctionEnabled;
    }

    /** Auction offers are passed on with the order state. */
    public static boolean hasCrewInfo() { return isAuctionEnabled(); }

    public static boolean isPriceSelectionEnabled() { return priceSelectionEnabled; }
    public static boolean priceSelectionEnabled() { return priceSelectionEnabled; }

    /** Prices proposed during an order (the service block of the order state). */
    public static boolean isCustomPriceEnabled() { return customPriceEnabled; }
    public static boolean isServiceEnabled() { return customPriceEnabled; }
    public static boolean hasExtendedStatus() { return customPriceEnabled; }
    public static boolean isOperationConfirmEnabled() { return customPriceEnabled; }

    public static boolean isPromoAllowed() { return promoAllowed; }
    public static boolean isNotificationsEnabled() { return notificationsEnabled; }
    public static boolean isPushEnabled() { return pushEnabled; }
    public static boolean isUserMessagesOnly() { return userMessagesOnly; }
    public static boolean isShortPollingMode(Context context) { return shortPollingMode; }
    public static boolean useYandexSuggest() { return yandexSuggest; }
    public static boolean canReturnToSummary(Context context) { return returnToSummary; }

    public static boolean isDebugBuild() { return debug; }
    public static boolean isDebugBuild(Context context) { return debug; }
    public static boolean isDebuggable(Context context) { return debug; }
    public static boolean isDebugEnabled(Context context) { return debug; }
    public static boolean isDebugMode(Context context) { return debug; }
    public static boolean isLogEnabled() { return debug; }
    public static boolean isLoggingEnabled(Context context) { return debug; }

    // ---- texts ----

    public static String getCurrency(Context context) {
        return context.getString(StringResources.currency_sign);
    }

    public static String getCurrencySign(Context context) { return getCurrency(context); }
    public static String getCurrencySymbol(Context context) { return getCurrency(context); }

    public static String getCurrencyName(Context context) {
        return context.getString(StringResources.currency);
    }
}
