/*
 * Process-wide singleton that forwards UI calls to the MaximaClientService set by setService.
 * Apart from ping and requestBonusHistory, each forwarding method checks the service for null,
 * forwards the call, and logs any exception under a short code. Before setService or after
 * terminate, those calls therefore do nothing and return a fallback: false, 0, null or an empty
 * Vector. The service field is read and written without locking; only getInstance is synchronized.
 */
package ru.calbeto.maximaclient.service;

import android.os.Bundle;
import android.os.Handler;

import app.payment.data.CardDetails;
import app.payment.Currency;

import app.connection.ServerInfo;

import app.events.AppEvent;
import app.events.EventListener;

import app.geo.GeoPoint2;

import app.news.NewsItem;

import app.order2.NamedEntry;
import app.order2.Order;
import app.order2.Order2;
import app.order2.OrderIdent;
import app.order2.Session;

import app.taxi.NameFormat;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import app.logging.Logger;

public final class MaximaServiceBridge {
    /**
     * Set by setService and cleared by terminate. It is not volatile, so another thread may see a
     * changed value late.
     */
    MaximaClientService service;
    /**
     * Created lazily on the first getInstance call.
     */
    static MaximaServiceBridge instance;



    /**
     * Package-private, so code outside this package obtains the bridge through getInstance.
     */
    MaximaServiceBridge(){

    }


    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public final static synchronized MaximaServiceBridge getInstance(){
        if(instance == null){
            instance = new MaximaServiceBridge();
        }
        return instance;
    }


    /**
     * Returns an empty Vector, not null, when there is no service or the call fails. getFavorites
     * and getNews return null in the same cases.
     */
    public Vector getScoreComments(int phase) {
        try{
            if(service!=null)
                return service.getScoreComments(phase);
        }catch(Exception ex){
            Logger.logError("ERR37",ex);
        }
        return new Vector();
    }


    /**
     * Same guard as fetchUrl but forwards to the service's url-encoded variant.
     */
    public void fetchUrlEncoded(long recordID, String s) {
        try{
            if(service!=null)
                service.fetchUrlEncoded(recordID, s);
        }catch(Exception ex){
            Logger.logError("ERR30",ex);
        }
    }

    public void fetchUrl(long recordID, String s) {
        try{
            if(service!=null)
                service.fetchUrl(recordID, s);
        }catch(Exception ex){
            Logger.logError("ERR3",ex);
        }
    }

    /**
     * Passing null disables forwarding the same way terminate does.
     */
    public void setService(MaximaClientService stub) {
        service = stub;
    }

    public void releaseWakeLock() {
        try{
            if(service!=null)
                service.releaseWakeLock();
        }catch(Exception ex){
            Logger.logError("ERR41",ex);
        }
    }

    public void acquireWakeLock() {
        try{
            if(service!=null)
                service.acquireWakeLock();
        }catch(Exception ex){
            Logger.logError("ERR42",ex);
        }
    }

    public void ping(long id, String item) {
        // No null check and no catch: without a service this throws a NullPointerException at the
        // caller, and any exception from sendPing also reaches the caller.
        service.sendPing(id, item);
    }

    public void startOrderPoll() {
        try{
            if(service!=null)
                service.startOrderPoll();
        }catch(Exception ex){
            Logger.logError("ERR31",ex);
        }

    }


    public void startOrderTracking(Order order) {
        try{
            if(service!=null)
                service.startOrderTracking(order);
        }catch(Exception ex){
            Logger.logError("ERR23",ex);
        }
    }

    public void removeListener(EventListener localListener2) {
        try{
            if(service!=null)
                service.removeListener(localListener2);
        }catch(Exception ex){
            Logger.logError("ERR61",ex);
        }
    }

    public void requestActivationCode(long eid, String phone, String promo, String name) {
        try{
            if(service!=null)
                service.requestActivationCode(eid,phone,promo,name);
        }catch(Exception ex){
            Logger.logError("err1_v2",ex);
        }
    }

    public void requestAppConfig(){
        try{
            if(service!=null)
                service.requestAppConfig();
        }catch(Exception ex){
            Logger.logError("ERR84",ex);
        }
    }


    public void requestBonusHistory(long id) {
        // Same precondition as ping: without a service this throws at the caller.
        service.requestBonusHistory(id);
    }

    public void requestCallback(long id, OrderIdent tid) {
        try{
            if(service!=null)
                service.requestCallback(id,tid);
        }catch(Exception ex){
            Logger.logError("ERR28",ex);
        }
    }


    public void requestDriverCall(long id, OrderIdent tid) {
        try{
            if(service!=null)
                service.requestDriverCall(id,tid);
        }catch(Exception ex){
            Logger.logError("ERR29",ex);
        }
    }

    public void requestCancelReasons(long id, OrderIdent tid) {
        try{
            if(service!=null)
                service.requestCancelReasons(id,tid);
        }catch(Exception ex){
            Logger.logError("ERR65",ex);
        }
    }

    public void requestBalanceHistory(long id, int legalId) {
        try{
            if(service!=null)
                service.requestBalanceHistory(id,legalId);
        }catch(Exception ex){
            Logger.logError("ERR85.1",ex);
        }
    }

    public void requestCorporateSummary(long id, int legalId) {
        try{
            if(service!=null)
                service.requestCorporateSummary(id,legalId);
        }catch(Exception ex){
            Logger.logError("ERR85.0",ex);
        }
    }

    public void requestCorporateTariffs(long id, CardDetails cd, long timestampMillis) {
        try{
            if(service!=null)
                service.requestCorporateTariffs(id,cd,timestampMillis);
        }catch(Exception ex){
            Logger.logError("ERR85.3",ex);
        }
    }

    /**
     * Forwards to the service's requestTrips. It logs under ERR85.3, the same code as
     * requestCorporateTariffs, so the code alone does not tell the two apart.
     */
    public void requestCorporateTrips(long id, int legalId, Calendar from, Calendar to, Vector customers, Vector passengers) {
        try{
            if(service!=null)
                service.requestTrips(id,legalId,from,to,customers,passengers);
        }catch(Exception ex){
            Logger.logError("ERR85.3",ex);
        }
    }

    public void requestTripsReportFilters(long id, int legalId, Currency mode) {
        try{
            if(service!=null)
                service.requestTripsReportFilters(id,legalId,mode);
        }catch(Exception ex){
            Logger.logError("ERR85.2",ex);
        }
    }

    public void loadDriverPhotoAsync(long id, OrderIdent tid, int driverId, long photoVersion) {
        try{
            if(service!=null)
                service.loadDriverPhotoAsync(id, tid, driverId, photoVersion);
        }catch(Exception ex){
            Logger.logError("ERR38.2",ex);
        }
    }

    public void requestNews(long id) {
        try{
            if(service!=null)
                service.requestNews(id);
        }catch(Exception ex){
            Logger.logError("ERR49",ex);
        }
    }

    public void requestOrdersHistory(long itemID) {
        try{
            if(service!=null)
                service.requestOrdersHistory(itemID);
        }catch(Exception ex){
            Logger.logError("ERR86",ex);
        }
    }

    public void cancelPendingTasks() {
        try{
            if(service!=null)
                service.cancelPendingTasks();
        }catch(Exception ex){
            Logger.logError("ERR74",ex);
        }
    }



    public void requestReferralParams(long id) {
        try{
            if(service!=null)
                service.requestReferralParams(id);
        }catch(Exception ex){
            Logger.logError("ERR80",ex);
        }
    }

    public void confirmMessages(String userName) {
        try{
            if(service!=null)
                service.confirmMessages(userName);
        }catch(Exception ex){
            Logger.logError("ERR81",ex);
        }
    }

    public void addFavorite(int groupTag, String name, String streetName, String buildingName, double aLatitude, double aLongitude, NameFormat fmt) {
        try{
            if(service!=null)
                service.addFavorite(groupTag, name, streetName, buildingName, aLatitude, aLongitude, fmt);
        }catch(Exception ex){
            Logger.logError("ERR22",ex);
        }
    }

    /**
     * Forwards to the service's postEvent.
     */
    public void sendEvent(AppEvent ev) {
        try{
            if(service!=null)
                service.postEvent(ev);
        }catch(Exception ex){
            Logger.logError("ERR16",ex);
        }
    }

    /**
     * True only when the listener was handed to the service without an exception. False means it
     * was not registered, either because no service is set or because addListener threw.
     */
    public boolean addListener(EventListener l) {
        try{
            if(service!=null){
                service.addListener(l);
                return true;
            }
        }catch(Exception ex){
            Logger.logError("ERR60",ex);
        }
        return false;
    }

    public void inviteFriend(long id, String friendPhone){
        try{
            if(service!=null)
                service.inviteFriend(id,friendPhone);
        }catch(Exception ex){
            Logger.logError("ERR70",ex);
        }
    }


    public void saveOrderAndRefresh(Order2 p) {
        try{
            if(service!=null)
                service.saveOrderAndRefresh(p);
        }catch(Exception ex){
            Logger.logError("ERR13",ex);
        }
    }


    public void sendTripRatings(OrderIdent measured, float distance, List path) {
        try{
            if(service!=null)
                service.sendTripRatings(measured, distance, path);
        }catch(Exception ex){
            Logger.logError("ERR36",ex);
        }
    }


    /**
     * Casts to Order2 before forwarding. An Order that is not an Order2 throws ClassCastException,
     * which is caught and logged as ERR8, so nothing is sent.
     */
    public void completeOrderEdit(long id, Order p, long wait) {
        try{
            if(service!=null)
                service.completeOrderEdit(id,(Order2) p,wait);
        }catch(Exception ex){
            Logger.logError("ERR8",ex);
        }
    }

    public void launchActivity(Class<?> intentClass, Bundle bundle) {
        try {
            if (service != null)
                service.launchActivity(intentClass, bundle);
        } catch (Exception ex) {
            Logger.logError("ERR14", ex);
        }
    }

    public void cancelOrderEdit(long id, OrderIdent tid) {
        try{
            if(service!=null)
                service.cancelOrderEdit(id,tid);
        }catch(Exception ex){
            Logger.logError("ERR83",ex);
        }
    }


    public void stopLocationTracking() {
        try{
            if(service!=null)
                service.stopLocationTracking();
        }catch(Exception ex){
            Logger.logError("ERR33",ex);
        }
    }

    public void cancelOrder(Order p, NamedEntry agreed) {
        try{
            if(service!=null)
                service.cancelOrder(p,agreed);
        }catch(Exception ex){
            Logger.logError("ERR25",ex);
        }
    }

    public void reconnect() {
        try{
            if(service!=null)
                service.reconnect();
        }catch(Exception ex){
            Logger.logError("ERR38",ex);
        }
    }


    public void changeEmail(long id, String email) {
        try{
            if(service!=null)
                service.changeEmail(id,email);
        }catch(Exception ex){
            Logger.logError("ERR87",ex);
        }
    }

    /**
     * The take_service flag is passed through unchanged.
     */
    public void setForegroundHandler(Handler handler, boolean take_service) {
        try{
            if(service!=null)
                service.setForegroundHandler(handler, take_service);
        }catch(Exception ex){
            Logger.logError("ERR10",ex);
        }
    }

    public void changeName(long id, String name, String surname) {
        try{
            if(service!=null)
                service.changeName(id,name,surname);
        }catch(Exception ex){
            Logger.logError("ERR88",ex);
        }
    }

    public void restartLocationAsync() {
        try{
            if(service!=null)
                service.restartLocationAsync();
        }catch(Exception ex){
            Logger.logError("ERR67",ex);
        }
    }


    public void requestServerFor(GeoPoint2 p) {
        try{
            if(service!=null)
                service.requestServerFor(p);
        }catch(Exception ex){
            Logger.logError("ERR62",ex);
        }
    }


    /**
     * The service is cleared only after terminate returns normally. If terminate throws, the same
     * service stays set and the guarded calls keep reaching it.
     */
    public void terminate() {
        try{
            if(service!=null){
                service.terminate();
                // Clearing the field turns every guarded call into a no-op until setService
                // supplies a service again.
                service = null;
            }
        }catch(Exception ex){
            Logger.logError("ERR6",ex);
        }
    }

    /**
     * Makes the same service call as stopOrderPoll; only the logged code differs, ERR82 here and
     * ERR32 there.
     */
    public void stopOrderPollAfterAuction() {
        try{
            if(service!=null)
                service.stopOrderPoll();
        }catch(Exception ex){
            Logger.logError("ERR82",ex);
        }
    }

    public void restartLocation() {
        try{
            if(service!=null)
                service.restartLocation();
        }catch(Exception ex){
            Logger.logError("ERR34",ex);
        }
    }

    public void resumeLocation() {
        try{
            if(service!=null)
                service.resumeLocation();
        }catch(Exception ex){
            Logger.logError("ERR43",ex);
        }
    }

    public void stopOrderPoll() {
        try{
            if(service!=null)
                service.stopOrderPoll();
        }catch(Exception ex){
            Logger.logError("ERR32",ex);
        }
    }

    public void checkActivationCode(long id, String guid, String code, String promo) {
        try{
            if(service!=null)
                service.checkActivationCode(id,guid,code,promo);
        }catch(Exception ex){
            // Shares ERR38 with reconnect.
            Logger.logError("ERR38",ex);
        }
    }

    public void stopOrderTracking(Order p) {
        try{
            if(service!=null)
                service.stopOrderTracking(p);
        }catch(Exception ex){
            Logger.logError("ERR24",ex);
        }
    }

    public void createOrder(long recordId, Order2 p, long delay) {
        try{
            if(service!=null)
                service.createOrder(recordId,p,delay);
        }catch(Exception ex){
            // Shares ERR8 with completeOrderEdit.
            Logger.logError("ERR8",ex);
        }
    }



public void requestReplies(int itemIndex) {
        try{
            if(service!=null)
                service.requestReplies(itemIndex);
        }catch(Exception ex){
            Logger.logError("ERR45",ex);
        }
        }

public void removeNews(NewsItem ni) {
        try{
            if(service!=null)
            service.removeNews(ni);
        }catch(Exception ex){
            // Shares ERR49 with requestNews.
            Logger.logError("ERR49",ex);
        }
        }

public void startOrderEdit(long id, OrderIdent tid){
        try{
            if(service!=null)
                service.startOrderEdit(id,tid);
        }catch(Exception ex){
            // Shares ERR67 with restartLocationAsync.
            Logger.logError("ERR67",ex);
        }
        }

/**
 * Returns 0 when no service is set or the call throws; otherwise returns the service's value.
 */
public long requestAddressByCoords(GeoPoint2 p) {
        try{
            if(service!=null)
            return service.requestAddressByCoords(p);
        }catch(Exception ex){
            Logger.logError("ERR59",ex);
        }
        return 0;
        }

public void requestTariffs(long id, long timestamp) {
        try{
            if(service!=null)
                service.requestTariffs(id,timestamp);
        }catch(Exception ex){
            Logger.logError("ERR11",ex);
        }
        }

/**
 * Null when there is no service or getSession throws.
 */
public Session getSession() {
        try{
            if(service!=null)
            return service.getSession();
        }catch(Exception ex){
            Logger.logError("ERR39",ex);
        }
        return null;
        }

public Vector getFavorites() {
        try{
            if(service!=null)
            return service.getFavorites();
        }catch(Exception ex){
            Logger.logError("ERR21",ex);
        }
        return null;
        }



/**
 * Null when there is no service or the lookup throws, the same fallback as findServerByIdent.
 */
public ServerInfo findServerByCoords(GeoPoint2 p) {
        try{
            if(service!=null)
                return service.findServerByCoords(p);
        }catch(Exception ex){
            Logger.logError("ERR44.1",ex);
        }
            return null;
        }

public ServerInfo findServerByIdent(OrderIdent tid) {
        try{
            if(service!=null)
            return service.findServerByIdent(tid);
        }catch(Exception ex){
            Logger.logError("ERR44",ex);
        }
        return null;
        }



public Vector getNews() {
        try{
            if(service!=null)
            return service.getNews();
        }catch(Exception ex){
            Logger.logError("ERR48",ex);
        }
        return null;
        }

public void requestExtraOrderOptions(long id, ServerInfo server, int tariffPlanId) {
        try{
            if(service!=null)
                service.requestExtraOrderOptions(id,server,tariffPlanId);
        }catch(Exception ex){
            Logger.logError("ERR63",ex);
        }
        }


/**
 * Forwards to the service's requestPreOrderPrice, passing the recipients Vector unchanged.
 */
public void requestPreOrderPricing(long recordID, Order2 p, Vector selectedRecipients) {
        try{
            if(service!=null)
                service.requestPreOrderPrice(recordID,p,selectedRecipients);
        }catch(Exception ex){
            Logger.logError("ERR7",ex);
        }
        }

}
