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
    void clearCache();

    void sendDeviceToken(String str, String str2);

    void requestBonusHistory(long j, String str, RequestCallback requestCallback);

    void confirmCustomPrice(int i, String str, RequestCallback requestCallback);

    void requestProfile(long j, String str, long j2, RequestCallback requestCallback);

    void fetchUrl(long j, String str, RequestCallback requestCallback);

    void requestCorporateSummary(long j, String str, int i, RequestCallback requestCallback);

    void requestReplies(long j, String str, RequestCallback requestCallback);

    void requestAppExtra(long j, String str, RequestCallback requestCallback);

    void requestBalanceHistory(long j, String str, int i, RequestCallback requestCallback);

    void requestCancelReasons(long j, String str, RequestCallback requestCallback);

    void requestClientId(long j, int i, RequestCallback requestCallback);

    void requestExtraOrderOptions(long j, String str, int i, RequestCallback requestCallback);

    void startOrderEdit(long j, String str, OrderIdent orderIdent, RequestCallback requestCallback);

    /**
     * Takes only an id with no callback. ConnectionInitializer passes pending request ids to a
     * cancelRequest with this signature when it drops earlier requests.
     */
    void cancelRequest(long j);

    void requestTicketCategories(long j, String str, OrderIdent orderIdent, RequestCallback requestCallback);

    void requestReferralParams(long j, String str, RequestCallback requestCallback);

    void ping(long j, String str, RequestCallback requestCallback);

    void requestAppConfig(long j, String str, RequestCallback requestCallback);

    void requestTripHistory(long j, String str, RequestCallback requestCallback);

    void cancelOrderEdit(long j, String str, OrderIdent orderIdent, RequestCallback requestCallback);

    void checkActivationCode(long j, String str, String str2, String str3, RequestCallback requestCallback);

    void requestTariffs(long j, String str, String str2, long j2, RequestCallback requestCallback);

    void startCardPayment(long j, String str, long j2, OrderIdent orderIdent, double d, String str2, RequestCallback requestCallback);

    void requestOrderDetailInfo(long j, String str, int i, int i2, long j2, GeoPoint2 geoPoint2, String str2, String str3, RequestCallback requestCallback);

    void requestServerByGeo(long j, String str, String str2, GeoPoint2 geoPoint2, RequestCallback requestCallback);

    void requestInstanceInfo(long j, String str, String str2, RequestCallback requestCallback);

    void requestAddressByCoords(long j, String str, double d, double d2, RequestCallback requestCallback);

    void requestDriverCall(long j, String str, OrderIdent orderIdent, RequestCallback requestCallback);

    void requestServerByGeoViaBackup(long j, String str, String str2, GeoPoint2 geoPoint2, RequestCallback requestCallback);

    void changeName(long j, String str, String str2, String str3, RequestCallback requestCallback);

    void activatePromoCode(long j, String str, String str2, RequestCallback requestCallback);

    void requestCorporateTariffs(long j, String str, CardDetails cardDetails, long j2, RequestCallback requestCallback);

    void requestOrderInfo(long j, String str, String str2, String str3, RequestCallback requestCallback);

    void requestBoundCards(long j, String str, String str2, RequestCallback requestCallback);

    void requestCrewsInfo(long j, String str, double d, double d2, RequestCallback requestCallback);

    void confirmMessages(long j, String str, String str2, RequestCallback requestCallback);

    void requestActivationCode(long j, String str, String str2, String str3, RequestCallback requestCallback);

    void requestCallback(long j, String str, String str2, String str3, RequestCallback requestCallback);

    void finishCardPayment(long j, String str, String str2, OrderIdent orderIdent, boolean z, boolean z2, boolean z3, String str3, RequestCallback requestCallback);

    void changeProfileExtra(long j, String str, HashMap hashMap, RequestCallback requestCallback);

    void confirmAuctionOffer(long j, String str, OrderIdent orderIdent, AuctionItem auctionItem, RequestCallback requestCallback);

    void requestTripsReportFilters(long j, String str, int i, Currency currency, RequestCallback requestCallback);

    void addBoundCard(long j, String str, String str2, RequestCallback requestCallback);

    void inviteFriend(long j, String str, String str2, RequestCallback requestCallback);

    void confirmServiceDeskRead(long j, int i, String str, RequestCallback requestCallback);

    void cancelOrder(long j, String str, String str2, int i, NamedEntry namedEntry, RequestCallback requestCallback);

    void requestCorporateTrips(long j, String str, int i, Calendar calendar, Calendar calendar2, Vector vector, Vector vector2, RequestCallback requestCallback);

    void createTicket(long j, String str, int i, String str2, OrderIdent orderIdent, OrderIdent orderIdent2, RequestCallback requestCallback);

    void removeBoundCard(long j, String str, String str2, String str3, RequestCallback requestCallback);

    void requestPreOrderPrice(long j, String str, Order2 order2, Vector vector, RequestCallback requestCallback);

    void createOrder(long j, String str, String str2, Order2 order2, long j2, RequestCallback requestCallback);

    void changeEmail(long j, String str, String str2, RequestCallback requestCallback);

    void requestOrdersList(long j, String str, String str2, String str3, RequestCallback requestCallback);

    void requestServerById(long j, String str, int i, int i2, RequestCallback requestCallback);

    void markReplyRead(long j, String str, String str2, RequestCallback requestCallback);

    void changeOrderPrice(long j, OrderIdent orderIdent, String str, String str2, boolean z, int i, double d, String str3, RequestCallback requestCallback);

    void completeOrderEdit(long j, String str, String str2, Order2 order2, long j2, RequestCallback requestCallback);

    void requestNews(long j, String str, Vector vector, RequestCallback requestCallback);

    void loadDriverSmallPhoto(Context context, long j, String str, int i, RequestCallback requestCallback);

    void sendTripRatings(long j, String str, OrderIdent orderIdent, int i, int i2, int i3, List list);
}
