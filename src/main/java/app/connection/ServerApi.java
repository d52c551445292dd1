/*
 * Declares the operations the client sends to a server, each answered later through a
 * RequestCallback rather than by a return value. The long first argument identifies the request,
 * and both RequestCallback methods also take a long first, which lets a caller tell replies to
 * different requests apart. Every method returns void, so callers learn nothing from the call
 * itself.
 */
package app.connection;

import android.content.Context;

import app.order2.NamedEntry;
import app.order2.Order2;
import app.order2.OrderIdent;

import app.auction.AuctionItem;
import app.geo.GeoPoint2;
import app.payment.data.CardDetails;
import app.payment.Currency;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Server operations. Most take a long as the first argument and a RequestCallback as the last,
 * through which the outcome arrives. confirmCustomPrice takes an int first, loadDriverSmallPhoto takes a
 * Context first, and confirmServiceDeskRead puts an int second. clearCache, sendDeviceToken and
 * sendTripRatings take no callback, so callers get no outcome from them through this interface.
 */
public interface ServerApi {
    /**
     * ConnectionInitializer calls a clearCache with this signature on NetworkManager right after
     * it selects a server.
     */
    void clearCache();

    /**
     * Takes the previous and the new token together, with no request id.
     */
    void sendDeviceToken(String oldToken, String token);

    void requestBonusHistory(long requestId, String server, RequestCallback callback);

    void confirmCustomPrice(int operationId, String server, RequestCallback callback);

    void requestProfile(long requestId, String server, long hash, RequestCallback callback);

    void fetchUrl(long requestId, String server, RequestCallback callback);

    void requestCorporateSummary(long requestId, String server, int legalId, RequestCallback callback);

    void requestReplies(long requestId, String server, RequestCallback callback);

    void requestAppExtra(long requestId, String server, RequestCallback callback);

    void requestBalanceHistory(long requestId, String server, int legalId, RequestCallback callback);

    void requestCancelReasons(long requestId, String server, RequestCallback callback);

    /**
     * Takes no server string, unlike most operations here, so the target cannot be chosen per call
     * through this signature.
     */
    void requestClientId(long requestId, int clientId, RequestCallback callback);

    void requestExtraOrderOptions(long requestId, String server, int tariffPlanId, RequestCallback callback);

    void startOrderEdit(long requestId, String server, OrderIdent orderIdent, RequestCallback callback);

    /**
     * Takes only an id with no callback. ConnectionInitializer passes pending request ids to a
     * cancelRequest with this signature when it drops earlier requests.
     */
    void cancelRequest(long requestId);

    void requestTicketCategories(long requestId, String server, OrderIdent orderIdent, RequestCallback callback);

    void requestReferralParams(long requestId, String server, RequestCallback callback);

    /**
     * Takes a callback; ConnectionInitializer instead pings through MaximaServiceBridge with only
     * an id and an address.
     */
    void ping(long requestId, String server, RequestCallback callback);

    void requestAppConfig(long requestId, String server, RequestCallback callback);

    void requestTripHistory(long requestId, String server, RequestCallback callback);

    void cancelOrderEdit(long requestId, String server, OrderIdent orderIdent, RequestCallback callback);

    /**
     * Takes no server argument; the guid, code and promo are its only inputs besides the id.
     */
    void checkActivationCode(long requestId, String guid, String code, String promo, RequestCallback callback);

    void requestTariffs(long requestId, String server, String code, long timestamp, RequestCallback callback);

    /**
     * cacheId is a second long next to requestId; both are plain longs, so swapping them still
     * compiles.
     */
    void startCardPayment(long requestId, String server, long cacheId, OrderIdent orderId, double amount, String extraInfo, RequestCallback callback);

    /**
     * Eight arguments come before the callback, with Strings and ints side by side, so argument
     * order needs care at call sites.
     */
    void requestOrderDetailInfo(long requestId, String server, int orderId, int state, long hash, GeoPoint2 geo, String ignored, String extra, RequestCallback callback);

    /**
     * Has the same parameter list as requestServerByGeoViaBackup, so a caller can retry through
     * the backup with identical arguments.
     */
    void requestServerByGeo(long requestId, String server, String token, GeoPoint2 geo, RequestCallback callback);

    void requestInstanceInfo(long requestId, String server, String instanceId, RequestCallback callback);

    void requestAddressByCoords(long requestId, String server, double latitude, double longitude, RequestCallback callback);

    void requestDriverCall(long requestId, String server, OrderIdent orderIdent, RequestCallback callback);

    void requestServerByGeoViaBackup(long requestId, String server, String token, GeoPoint2 geo, RequestCallback callback);

    void changeName(long requestId, String server, String name, String surname, RequestCallback callback);

    void activatePromoCode(long requestId, String server, String code, RequestCallback callback);

    void requestCorporateTariffs(long requestId, String server, CardDetails cardDetails, long timestampMillis, RequestCallback callback);

    void requestOrderInfo(long requestId, String server, String token, String orderId, RequestCallback callback);

    void requestBoundCards(long requestId, String server, String phone, RequestCallback callback);

    void requestCrewsInfo(long requestId, String server, double latitude, double longitude, RequestCallback callback);

    void confirmMessages(long requestId, String server, String ids, RequestCallback callback);

    /**
     * Like checkActivationCode, takes no server argument.
     */
    void requestActivationCode(long requestId, String phone, String promo, String name, RequestCallback callback);

    void requestCallback(long requestId, String server, String code, String phone, RequestCallback callback);

    /**
     * Success, canceled and failed are separate booleans; this signature does not make them
     * exclusive.
     */
    void finishCardPayment(long requestId, String server, String provider, OrderIdent orderId, boolean success, boolean canceled, boolean failed, String errorMessage, RequestCallback callback);

    /**
     * Takes a raw HashMap, so key and value types are not checked by the compiler.
     */
    void changeProfileExtra(long requestId, String server, HashMap params, RequestCallback callback);

    void confirmAuctionOffer(long requestId, String server, OrderIdent orderId, AuctionItem bargain, RequestCallback callback);

    void requestTripsReportFilters(long requestId, String server, int legalId, Currency currency, RequestCallback callback);

    void addBoundCard(long requestId, String server, String phone, RequestCallback callback);

    void inviteFriend(long requestId, String server, String recipientPhone, RequestCallback callback);

    void confirmServiceDeskRead(long requestId, int counter, String server, RequestCallback callback);

    void cancelOrder(long requestId, String server, String token, int orderId, NamedEntry entry, RequestCallback callback);

    /**
     * The customers and passengers Vectors are raw, so their element types are not checked.
     */
    void requestCorporateTrips(long requestId, String server, int legalId, Calendar dateFrom, Calendar dateTo, Vector customers, Vector passengers, RequestCallback callback);

    void createTicket(long requestId, String server, int messageClass, String message, OrderIdent originIdent, OrderIdent destinationIdent, RequestCallback callback);

    void removeBoundCard(long requestId, String server, String phone, String cardId, RequestCallback callback);

    /**
     * options is a raw Vector as well.
     */
    void requestPreOrderPrice(long requestId, String server, Order2 order, Vector options, RequestCallback callback);

    /**
     * creationId is a second long beside requestId; both are plain longs, so the compiler will not
     * catch them swapped.
     */
    void createOrder(long requestId, String server, String token, Order2 tripInfo, long creationId, RequestCallback callback);

    void changeEmail(long requestId, String server, String email, RequestCallback callback);

    void requestOrdersList(long requestId, String server, String version, String state, RequestCallback callback);

    void requestServerById(long requestId, String server, int firstId, int secondId, RequestCallback callback);

    void markReplyRead(long requestId, String server, String token, RequestCallback callback);

    /**
     * server comes second to last here instead of right after the id, and the two manual costs are
     * Strings while costDiff is a double.
     */
    void changeOrderPrice(long requestId, OrderIdent orderIdent, String newManualCost, String newManualCostBase, boolean useBonuses, int bonusesUsed, double costDiff, String server, RequestCallback callback);

    /**
     * editingId, like creationId in createOrder, is a second long the compiler cannot tell apart
     * from requestId.
     */
    void completeOrderEdit(long requestId, String server, String token, Order2 order, long editingId, RequestCallback callback);

    /**
     * identsList is a raw Vector.
     */
    void requestNews(long requestId, String server, Vector identsList, RequestCallback callback);

    void loadDriverSmallPhoto(Context context, long requestId, String server, int driverId, RequestCallback callback);

    /**
     * list is a raw List, so its element type is not checked.
     */
    void sendTripRatings(long requestId, String server, OrderIdent orderIdent, int trip, int driver, int operatorId, List list);
}
