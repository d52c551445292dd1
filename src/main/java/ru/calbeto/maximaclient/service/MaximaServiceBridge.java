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
     * Returns an empty Vector, not null, when there is no service or the call fails. getAllItems
     * and getActiveItems return null in the same cases.
     */
    public Vector fetchList(int phase) {
        try{
            if(service!=null)
                return service.fetchList(phase);
        }catch(Exception ex){
            Logger.logError("ERR37",ex);
        }
        return new Vector();
    }


    public void updateLabel(long recordID, String s) {
        try{
            if(service!=null)
                service.updateLabel(recordID, s);
        }catch(Exception ex){
            Logger.logError("ERR30",ex);
        }
    }

    public void updateNote(long recordID, String s) {
        try{
            if(service!=null)
                service.updateNote(recordID, s);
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

    public void stopUpdates() {
        try{
            if(service!=null)
                service.stopUpdates();
        }catch(Exception ex){
            Logger.logError("ERR41",ex);
        }
    }

    public void refreshAll() {
        try{
            if(service!=null)
                service.refreshAll();
        }catch(Exception ex){
            Logger.logError("ERR42",ex);
        }
    }

    /**
     * Has no null check and no catch. A service must be set first, and any exception from the
     * service reaches the caller.
     */
    public void sendMessage(long id, String item) {
        service.sendMessage(id, item);
    }

    public void clearCache() {
        try{
            if(service!=null)
                service.clearCache();
        }catch(Exception ex){
            Logger.logError("ERR31",ex);
        }

    }


    public void addItem(Order order) {
        try{
            if(service!=null)
                service.addItem(order);
        }catch(Exception ex){
            Logger.logError("ERR23",ex);
        }
    }

    public void sendRequest(EventListener localListener2) {
        try{
            if(service!=null)
                service.sendRequest(localListener2);
        }catch(Exception ex){
            Logger.logError("ERR61",ex);
        }
    }

    public void createEntry(long eid, String firstName, String lastName, String textName) {
        try{
            if(service!=null)
                service.createEntry(eid,firstName,lastName,textName);
        }catch(Exception ex){
            Logger.logError("err1_v2",ex);
        }
    }

    public void syncData(){
        try{
            if(service!=null)
                service.syncData();
        }catch(Exception ex){
            Logger.logError("ERR84",ex);
        }
    }


    public void removeItem(long id) {
        // Same precondition as sendMessage: without a service this throws at the caller.
        service.removeItem(id);
    }

    public void setPoint(long id, OrderIdent tid) {
        try{
            if(service!=null)
                service.setPoint(id,tid);
        }catch(Exception ex){
            Logger.logError("ERR28",ex);
        }
    }


    public void updatePoint(long id, OrderIdent tid) {
        try{
            if(service!=null)
                service.updatePoint(id,tid);
        }catch(Exception ex){
            Logger.logError("ERR29",ex);
        }
    }

    public void addPoint(long id, OrderIdent tid) {
        try{
            if(service!=null)
                service.addPoint(id,tid);
        }catch(Exception ex){
            Logger.logError("ERR65",ex);
        }
    }

    public void setLevel(long id, int a) {
        try{
            if(service!=null)
                service.setLevel(id,a);
        }catch(Exception ex){
            Logger.logError("ERR85.1",ex);
        }
    }

    public void setPriority(long id, int p) {
        try{
            if(service!=null)
                service.setPriority(id,p);
        }catch(Exception ex){
            Logger.logError("ERR85.0",ex);
        }
    }

    public void setRange(long id, CardDetails cd, long millis) {
        try{
            if(service!=null)
                service.setRange(id,cd,millis);
        }catch(Exception ex){
            Logger.logError("ERR85.3",ex);
        }
    }

    public void scheduleEvents(long id, int filter, Calendar from, Calendar to, Vector eqlst, Vector names) {
        try{
            if(service!=null)
                service.scheduleEvents(id,filter,from,to,eqlst,names);
        }catch(Exception ex){
            Logger.logError("ERR85.3",ex);
        }
    }

    public void applyFilter(long id, int type, Currency sum) {
        try{
            if(service!=null)
                service.applyFilter(id,type,sum);
        }catch(Exception ex){
            Logger.logError("ERR85.2",ex);
        }
    }

    public void applyChange(long id, OrderIdent tid, int status, long distance) {
        try{
            if(service!=null)
                service.applyChange(id, tid, status, distance);
        }catch(Exception ex){
            Logger.logError("ERR38.2",ex);
        }
    }

    public void cancelJob(long id) {
        try{
            if(service!=null)
                service.cancelJob(id);
        }catch(Exception ex){
            Logger.logError("ERR49",ex);
        }
    }

    public void deleteRecord(long itemID) {
        try{
            if(service!=null)
                service.deleteRecord(itemID);
        }catch(Exception ex){
            Logger.logError("ERR86",ex);
        }
    }

    public void reloadAll() {
        try{
            if(service!=null)
                service.reloadAll();
        }catch(Exception ex){
            Logger.logError("ERR74",ex);
        }
    }



    public void closeSession(long id) {
        try{
            if(service!=null)
                service.closeSession(id);
        }catch(Exception ex){
            Logger.logError("ERR80",ex);
        }
    }

    public void setUserName(String userName) {
        try{
            if(service!=null)
                service.setUserName(userName);
        }catch(Exception ex){
            Logger.logError("ERR81",ex);
        }
    }

    public void addLocation(int groupTag, String name, String streetName, String buildingName, double aLatitude, double aLongitude, NameFormat fmt) {
        try{
            if(service!=null)
                service.addLocation(groupTag, name, streetName, buildingName, aLatitude, aLongitude, fmt);
        }catch(Exception ex){
            Logger.logError("ERR22",ex);
        }
    }

    public void sendEvent(AppEvent ev) {
        try{
            if(service!=null)
                service.sendEvent(ev);
        }catch(Exception ex){
            Logger.logError("ERR16",ex);
        }
    }

    /**
     * Returns true only if a service was present and the call did not throw. Callers can use this
     * to tell whether the offer was delivered.
     */
    public boolean offerItem(EventListener l) {
        try{
            if(service!=null){
                service.offerItem(l);
                return true;
            }
        }catch(Exception ex){
            Logger.logError("ERR60",ex);
        }
        return false;
    }

    public void setTitle(long id, String title){
        try{
            if(service!=null)
                service.setTitle(id,title);
        }catch(Exception ex){
            Logger.logError("ERR70",ex);
        }
    }


    public void dispatchPacket(Order2 p) {
        try{
            if(service!=null)
                service.dispatchPacket(p);
        }catch(Exception ex){
            Logger.logError("ERR13",ex);
        }
    }


    public void addSegment(OrderIdent measured, float distance, List path) {
        try{
            if(service!=null)
                service.addSegment(measured, distance, path);
        }catch(Exception ex){
            Logger.logError("ERR36",ex);
        }
    }


    public void setTimeout(long id, Order2 p, long wait) {
        try{
            if(service!=null)
                service.setTimeout(id,p,wait);
        }catch(Exception ex){
            Logger.logError("ERR8",ex);
        }
    }

    public void launchComponent(Class<?> intentClass, Bundle bundle) {
        try {
            if (service != null)
                service.launchComponent(intentClass, bundle);
        } catch (Exception ex) {
            Logger.logError("ERR14", ex);
        }
    }

    public void setPayload(long id, OrderIdent tid) {
        try{
            if(service!=null)
                service.setPayload(id,tid);
        }catch(Exception ex){
            Logger.logError("ERR83",ex);
        }
    }


    public void stopAll() {
        try{
            if(service!=null)
                service.stopAll();
        }catch(Exception ex){
            Logger.logError("ERR33",ex);
        }
    }

    public void bindListener(Order p, NamedEntry agreed) {
        try{
            if(service!=null)
                service.bindListener(p,agreed);
        }catch(Exception ex){
            Logger.logError("ERR25",ex);
        }
    }

    public void startSync() {
        try{
            if(service!=null)
                service.startSync();
        }catch(Exception ex){
            Logger.logError("ERR38",ex);
        }
    }


    public void renameItem(long id, String newName) {
        try{
            if(service!=null)
                service.renameItem(id,newName);
        }catch(Exception ex){
            Logger.logError("ERR87",ex);
        }
    }

    public void setHandler(Handler handler, boolean take_service) {
        try{
            if(service!=null)
                service.setHandler(handler, take_service);
        }catch(Exception ex){
            Logger.logError("ERR10",ex);
        }
    }

    public void updateContact(long id, String email, String phone) {
        try{
            if(service!=null)
                service.updateContact(id,email,phone);
        }catch(Exception ex){
            Logger.logError("ERR88",ex);
        }
    }

    public void flushQueue() {
        try{
            if(service!=null)
                service.flushQueue();
        }catch(Exception ex){
            Logger.logError("ERR67",ex);
        }
    }


    public void processRequest(GeoPoint2 p) {
        try{
            if(service!=null)
                service.processRequest(p);
        }catch(Exception ex){
            Logger.logError("ERR62",ex);
        }
    }


    /**
     * The service is cleared only after shutdown returns normally. If shutdown throws, the same
     * service stays set and the guarded calls keep reaching it.
     */
    public void shutdown() {
        try{
            if(service!=null){
                service.shutdown();
                service = null;
            }
        }catch(Exception ex){
            Logger.logError("ERR6",ex);
        }
    }

    public void pauseAll() {
        try{
            if(service!=null)
                service.pauseAll();
        }catch(Exception ex){
            Logger.logError("ERR82",ex);
        }
    }

    public void restoreState() {
        try{
            if(service!=null)
                service.restoreState();
        }catch(Exception ex){
            Logger.logError("ERR34",ex);
        }
    }

    public void clearAll() {
        try{
            if(service!=null)
                service.clearAll();
        }catch(Exception ex){
            Logger.logError("ERR43",ex);
        }
    }

    public void finishSession() {
        try{
            if(service!=null)
                service.finishSession();
        }catch(Exception ex){
            Logger.logError("ERR32",ex);
        }
    }

    public void addRecord(long id, String firstName, String lastName, String textName) {
        try{
            if(service!=null)
                service.addRecord(id,firstName,lastName,textName);
        }catch(Exception ex){
            Logger.logError("ERR38",ex);
        }
    }

    public void registerListener(Order p) {
        try{
            if(service!=null)
                service.registerListener(p);
        }catch(Exception ex){
            Logger.logError("ERR24",ex);
        }
    }

    public void sendWithDelay(long recordId, Order2 p, long delay) {
        try{
            if(service!=null)
                service.sendWithDelay(recordId,p,delay);
        }catch(Exception ex){
            Logger.logError("ERR8",ex);
        }
    }



public void selectTab(int itemIndex) {
        try{
            if(service!=null)
                service.selectTab(itemIndex);
        }catch(Exception ex){
            Logger.logError("ERR45",ex);
        }
        }

public void setCallback(NewsItem ni) {
        try{
            if(service!=null)
            service.setCallback(ni);
        }catch(Exception ex){
            Logger.logError("ERR49",ex);
        }
        }

public void pushUpdate(long id, OrderIdent tid){
        try{
            if(service!=null)
                service.pushUpdate(id,tid);
        }catch(Exception ex){
            Logger.logError("ERR67",ex);
        }
        }

/**
 * Returns 0 both when there is no service and when the call fails. That is indistinguishable from
 * a genuine 0 returned by the service.
 */
public long insertRecord(GeoPoint2 p) {
        try{
            if(service!=null)
            return service.insertRecord(p);
        }catch(Exception ex){
            Logger.logError("ERR59",ex);
        }
        return 0;
        }

public void linkRecords(long aid, long bid) {
        try{
            if(service!=null)
                service.linkRecords(aid,bid);
        }catch(Exception ex){
            Logger.logError("ERR11",ex);
        }
        }

/**
 * Returns null when there is no service or the call fails, so callers must handle null.
 */
public Session getCurrentState() {
        try{
            if(service!=null)
            return service.getCurrentState();
        }catch(Exception ex){
            Logger.logError("ERR39",ex);
        }
        return null;
        }

/**
 * Returns null, not an empty Vector, when there is no service or the call fails.
 */
public Vector getAllItems() {
        try{
            if(service!=null)
            return service.getAllItems();
        }catch(Exception ex){
            Logger.logError("ERR21",ex);
        }
        return null;
        }



/**
 * Returns null when there is no service, when the lookup fails, or when the service itself finds
 * nothing.
 */
public ServerInfo findItem(GeoPoint2 p) {
        try{
            if(service!=null)
                return service.findItem(p);
        }catch(Exception ex){
            Logger.logError("ERR44.1",ex);
        }
            return null;
        }

/**
 * Returns null when there is no service or the lookup fails.
 */
public ServerInfo lookupItem(OrderIdent tid) {
        try{
            if(service!=null)
            return service.lookupItem(tid);
        }catch(Exception ex){
            Logger.logError("ERR44",ex);
        }
        return null;
        }



/**
 * Returns null, not an empty Vector, when there is no service or the call fails.
 */
public Vector getActiveItems() {
        try{
            if(service!=null)
            return service.getActiveItems();
        }catch(Exception ex){
            Logger.logError("ERR48",ex);
        }
        return null;
        }

public void updateItem(long id, ServerInfo visibleItem, int action) {
        try{
            if(service!=null)
                service.updateItem(id,visibleItem,action);
        }catch(Exception ex){
            Logger.logError("ERR63",ex);
        }
        }


public void setRecipients(long recordID, Order2 p, Vector selectedRecipients) {
        try{
            if(service!=null)
                service.setRecipients(recordID,p,selectedRecipients);
        }catch(Exception ex){
            Logger.logError("ERR7",ex);
        }
        }

}
