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
 * through which the outcome arrives. requestByCode takes an int first, sendWithContext takes a
 * Context first, and sendRaw puts an int second. clearCache, logEvent, requestPing and
 * sendZoneRequest take no callback, so callers get no outcome from them through this interface.
 */
public interface ServerApi {
    void clearCache();

    void logEvent(String str, String str2);

    void requestAuth(long j, String str, RequestCallback requestCallback);

    void requestByCode(int i, String str, RequestCallback requestCallback);

    void requestCancel(long j, String str, long j2, RequestCallback requestCallback);

    void requestCarsList(long j, String str, RequestCallback requestCallback);

    void requestCounter(long j, String str, int i, RequestCallback requestCallback);

    void requestDetails(long j, String str, RequestCallback requestCallback);

    void requestDriverInfo(long j, String str, RequestCallback requestCallback);

    void requestFavourites(long j, String str, int i, RequestCallback requestCallback);

    void requestHistory(long j, String str, RequestCallback requestCallback);

    void requestUserInfo(long j, int i, RequestCallback requestCallback);

    void requestMessages(long j, String str, int i, RequestCallback requestCallback);

    void requestOrderState(long j, String str, OrderIdent orderIdent, RequestCallback requestCallback);

    /**
     * Takes only an id with no callback. ConnectionInitializer passes pending request ids to a
     * cancelRequest with this signature when it drops earlier requests.
     */
    void cancelRequest(long j);

    void requestPrices(long j, String str, OrderIdent orderIdent, RequestCallback requestCallback);

    void requestProfile(long j, String str, RequestCallback requestCallback);

    void requestRouteInfo(long j, String str, RequestCallback requestCallback);

    void requestServerInfo(long j, String str, RequestCallback requestCallback);

    void requestTripHistory(long j, String str, RequestCallback requestCallback);

    void requestTripStatus(long j, String str, OrderIdent orderIdent, RequestCallback requestCallback);

    void sendAddressTriple(long j, String str, String str2, String str3, RequestCallback requestCallback);

    void sendAuthCode(long j, String str, String str2, long j2, RequestCallback requestCallback);

    void sendBalanceRequest(long j, String str, long j2, OrderIdent orderIdent, double d, String str2, RequestCallback requestCallback);

    void sendBookingRequest(long j, String str, int i, int i2, long j2, GeoPoint2 geoPoint2, String str2, String str3, RequestCallback requestCallback);

    void sendCardRequest(long j, String str, String str2, GeoPoint2 geoPoint2, RequestCallback requestCallback);

    void sendCodeRequest(long j, String str, String str2, RequestCallback requestCallback);

    void sendCoordinates(long j, String str, double d, double d2, RequestCallback requestCallback);

    void sendCostRequest(long j, String str, OrderIdent orderIdent, RequestCallback requestCallback);

    void sendDestinationRequest(long j, String str, String str2, GeoPoint2 geoPoint2, RequestCallback requestCallback);

    void sendDoubleText(long j, String str, String str2, String str3, RequestCallback requestCallback);

    void sendEmailRequest(long j, String str, String str2, RequestCallback requestCallback);

    void sendFareOrder(long j, String str, CardDetails cardDetails, long j2, RequestCallback requestCallback);

    void sendFeedbackText(long j, String str, String str2, String str3, RequestCallback requestCallback);

    void sendHelpRequest(long j, String str, String str2, RequestCallback requestCallback);

    void sendLocationUpdate(long j, String str, double d, double d2, RequestCallback requestCallback);

    void sendLoginRequest(long j, String str, String str2, RequestCallback requestCallback);

    void sendMessage(long j, String str, String str2, String str3, RequestCallback requestCallback);

    void sendNoteRequest(long j, String str, String str2, String str3, RequestCallback requestCallback);

    void sendOrderDetails(long j, String str, String str2, OrderIdent orderIdent, boolean z, boolean z2, boolean z3, String str3, RequestCallback requestCallback);

    void sendParamsMap(long j, String str, HashMap hashMap, RequestCallback requestCallback);

    void sendPaymentMethod(long j, String str, OrderIdent orderIdent, AuctionItem auctionItem, RequestCallback requestCallback);

    void sendPaymentRequest(long j, String str, int i, Currency currency, RequestCallback requestCallback);

    void sendPhoneRequest(long j, String str, String str2, RequestCallback requestCallback);

    void sendPromoRequest(long j, String str, String str2, RequestCallback requestCallback);

    void sendRaw(long j, int i, String str, RequestCallback requestCallback);

    void sendRateRequest(long j, String str, String str2, int i, NamedEntry namedEntry, RequestCallback requestCallback);

    void sendScheduleRange(long j, String str, int i, Calendar calendar, Calendar calendar2, Vector vector, Vector vector2, RequestCallback requestCallback);

    void sendServiceRequest(long j, String str, int i, String str2, OrderIdent orderIdent, OrderIdent orderIdent2, RequestCallback requestCallback);

    void sendSurvey(long j, String str, String str2, String str3, RequestCallback requestCallback);

    void sendTariffOptions(long j, String str, Order2 order2, Vector vector, RequestCallback requestCallback);

    void sendTariffRequest(long j, String str, String str2, Order2 order2, long j2, RequestCallback requestCallback);

    void sendTextPair(long j, String str, String str2, RequestCallback requestCallback);

    void sendTextParams(long j, String str, String str2, String str3, RequestCallback requestCallback);

    void sendTimeRequest(long j, String str, int i, int i2, RequestCallback requestCallback);

    void sendTokenRequest(long j, String str, String str2, RequestCallback requestCallback);

    void sendTripDetails(long j, OrderIdent orderIdent, String str, String str2, boolean z, int i, double d, String str3, RequestCallback requestCallback);

    void sendTripEstimate(long j, String str, String str2, Order2 order2, long j2, RequestCallback requestCallback);

    void sendVectorRequest(long j, String str, Vector vector, RequestCallback requestCallback);

    void sendWithContext(Context context, long j, String str, int i, RequestCallback requestCallback);

    void sendZoneRequest(long j, String str, OrderIdent orderIdent, int i, int i2, int i3, List list);
}
