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

/**
 * Process-wide forwarder to MaximaClientService. While no service is set, most calls do nothing
 * and return a default. Exceptions from the service are logged under a per-method code and are not
 * rethrown.
 */
public final class MaximaServiceBridge {
    MaximaClientService service;
    /**
     * Read and written only inside the synchronized getInstance.
     */
    static MaximaServiceBridge instance;



    /**
     * Package-private, so code outside this package must go through getInstance.
     */
    MaximaServiceBridge(){

    }


    /**
     * Synchronized so that concurrent first calls still create a single instance.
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
     * Replaces any earlier service. Passing null turns the guarded methods into no-ops.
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

    /**
     * Has no null check and no catch. A service must be set first, and any exception from the
     * service reaches the caller.
     */
    public void ping(long id, String item) {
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

    public void requestActivationCode(long eid, String firstName, String lastName, String textName) {
        try{
            if(service!=null)
                service.requestActivationCode(eid,firstName,lastName,textName);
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

    public void requestBalanceHistory(long id, int a) {
        try{
            if(service!=null)
                service.requestBalanceHistory(id,a);
        }catch(Exception ex){
            Logger.logError("ERR85.1",ex);
        }
    }

    public void requestCorporateSummary(long id, int p) {
        try{
            if(service!=null)
                service.requestCorporateSummary(id,p);
        }catch(Exception ex){
            Logger.logError("ERR85.0",ex);
        }
    }

    public void requestCorporateTariffs(long id, CardDetails cd, long millis) {
        try{
            if(service!=null)
                service.requestCorporateTariffs(id,cd,millis);
        }catch(Exception ex){
            Logger.logError("ERR85.3",ex);
        }
    }

    public void requestCorporateTrips(long id, int filter, Calendar from, Calendar to, Vector eqlst, Vector names) {
        try{
            if(service!=null)
                service.requestTrips(id,filter,from,to,eqlst,names);
        }catch(Exception ex){
            Logger.logError("ERR85.3",ex);
        }
    }

    public void requestTripsReportFilters(long id, int type, Currency sum) {
        try{
            if(service!=null)
                service.requestTripsReportFilters(id,type,sum);
        }catch(Exception ex){
            Logger.logError("ERR85.2",ex);
        }
    }

    public void loadDriverPhotoAsync(long id, OrderIdent tid, int status, long distance) {
        try{
            if(service!=null)
                service.loadDriverPhotoAsync(id, tid, status, distance);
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

    public void sendEvent(AppEvent ev) {
        try{
            if(service!=null)
                service.postEvent(ev);
        }catch(Exception ex){
            Logger.logError("ERR16",ex);
        }
    }

    /**
     * Returns true only if a service was present and the call did not throw. Callers can use this
     * to tell whether the offer was delivered.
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

    public void inviteFriend(long id, String title){
        try{
            if(service!=null)
                service.inviteFriend(id,title);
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


    public void changeEmail(long id, String newName) {
        try{
            if(service!=null)
                service.changeEmail(id,newName);
        }catch(Exception ex){
            Logger.logError("ERR87",ex);
        }
    }

    public void setForegroundHandler(Handler handler, boolean take_service) {
        try{
            if(service!=null)
                service.setForegroundHandler(handler, take_service);
        }catch(Exception ex){
            Logger.logError("ERR10",ex);
        }
    }

    public void changeName(long id, String email, String phone) {
        try{
            if(service!=null)
                service.changeName(id,email,phone);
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
                service = null;
            }
        }catch(Exception ex){
            Logger.logError("ERR6",ex);
        }
    }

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

    public void checkActivationCode(long id, String firstName, String lastName, String textName) {
        try{
            if(service!=null)
                service.checkActivationCode(id,firstName,lastName,textName);
        }catch(Exception ex){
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
            Logger.logError("ERR49",ex);
        }
        }

public void startOrderEdit(long id, OrderIdent tid){
        try{
            if(service!=null)
                service.startOrderEdit(id,tid);
        }catch(Exception ex){
            Logger.logError("ERR67",ex);
        }
        }

/**
 * Returns 0 both when there is no service and when the call fails. That is indistinguishable from
 * a genuine 0 returned by the service.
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

public void requestTariffs(long aid, long bid) {
        try{
            if(service!=null)
                service.requestTariffs(aid,bid);
        }catch(Exception ex){
            Logger.logError("ERR11",ex);
        }
        }

/**
 * Returns null when there is no service or the call fails, so callers must handle null.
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

/**
 * Returns null, not an empty Vector, when there is no service or the call fails.
 */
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
 * Returns null when there is no service, when the lookup fails, or when the service itself finds
 * nothing.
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

/**
 * Returns null when there is no service or the lookup fails.
 */
public ServerInfo findServerByIdent(OrderIdent tid) {
        try{
            if(service!=null)
            return service.findServerByIdent(tid);
        }catch(Exception ex){
            Logger.logError("ERR44",ex);
        }
        return null;
        }



/**
 * Returns null, not an empty Vector, when there is no service or the call fails.
 */
public Vector getNews() {
        try{
            if(service!=null)
            return service.getNews();
        }catch(Exception ex){
            Logger.logError("ERR48",ex);
        }
        return null;
        }

public void requestExtraOrderOptions(long id, ServerInfo visibleItem, int action) {
        try{
            if(service!=null)
                service.requestExtraOrderOptions(id,visibleItem,action);
        }catch(Exception ex){
            Logger.logError("ERR63",ex);
        }
        }


public void requestPreOrderPricing(long recordID, Order2 p, Vector selectedRecipients) {
        try{
            if(service!=null)
                service.requestPreOrderPrice(recordID,p,selectedRecipients);
        }catch(Exception ex){
            Logger.logError("ERR7",ex);
        }
        }

}
