/*
 * Drives a legal entity's cabinet as one page whose action code, pageCode, changes as server
 * replies arrive. Each request stores a fresh IdGenerator id in its own field. onEvent matches the
 * requestId of a type 10 result against those four fields to pick a handler; an id of 0 or one
 * matching none is ignored here but still passed to super. Summary, balance history and filter
 * replies switch pageCode and call screenManager.dismissScreen(this), while a trips reply only
 * stores its list and posts an event. Calls go onInit, then openBalance or openTrips, then
 * loadTrips with the chosen filters.
 */
package app.order;

import api.response.Balance;
import api.response.CustomersPassengersResponse;
import api.response.OperationList;
import api.response.TripsResponse;

import app.events.AppEvent;
import app.events.RequestResultEvent;
import app.network.IdGenerator;
import app.network.ServerResponse;
import app.payment.Currency;
import app.payment.data.CardDetails;
import app.screens.ScreenManager;

import ru.calbeto.maximaclient.service.MaximaServiceBridge;

import java.util.Calendar;
import java.util.Vector;

/**
 * The cabinet of a legal entity the client may pay with. Its sub-screens and action codes:
 * loading 46 (CorporateLoadingFragment), main 42 (CorporateMainFragment, the balance), trips report
 * 47 (CorporateTripsReportFragment), balance operations 48 (BalanceOperationsFragment). Back from a
 * report returns to the main screen. Server replies arrive as type 10 events; a loaded trips report
 * is announced with event 75, a failed one with 76.
 */
public class CorporateReportModel extends BasePage {
    static final int LOADING = 46;
    static final int MAIN = 42;
    static final int TRIPS = 47;
    static final int OPERATIONS = 48;

    final CardDetails card;
    /**
     * getPageId returns this, so the page carries the loading code 46 until the summary reply
     * moves it on.
     */
    int pageCode = LOADING;

    double balance;
    Vector operations;
    /** Customers of the trips report (ParseUtil items), the options of its customer filter. */
    Vector customers;
    Vector passengers;
    Vector filteredTrips;
    Vector selectedCustomers = new Vector();
    Vector selectedPassengers = new Vector();
    Calendar startDate;
    Calendar untilDate;

    /**
     * Zero means no request has been sent yet; onEvent skips results with id 0, so an unset field
     * can never match.
     */
    long commonRequestId = 0L;
    long operationsRequestId = 0L;
    long filterRequestId = 0L;
    long tripsRequestId = 0L;

    public CorporateReportModel(ScreenManager screenManager, BasePage parent, CardDetails card) {
        super(screenManager, parent);
        this.card = card;
        // The report covers today until now unless the client picks other dates.
        untilDate = Calendar.getInstance();
        // Cloned so the start can move to midnight without changing untilDate; MILLISECOND is
        // kept, e.g. 14:35:12.345 gives a start of 00:00:00.345.
        startDate = (Calendar) untilDate.clone();
        startDate.set(Calendar.HOUR_OF_DAY, 0);
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.SECOND, 0);
    }

    @Override
    protected void onInit() {
        // The page leaves LOADING only when the reply to this id comes back.
        commonRequestId = IdGenerator.nextLongId();
        MaximaServiceBridge.getInstance().requestCorporateSummary(commonRequestId, getLegalId());
    }

    @Override
    public int getPageId() {
        return pageCode;
    }

    @Override
    public boolean onBack() {
        // Back from a report only switches pageCode to MAIN and consumes the press; from MAIN or
        // LOADING the base handling runs and returns false.
        if (pageCode == TRIPS || pageCode == OPERATIONS) {
            pageCode = MAIN;
            return true;
        }
        return super.onBack();
    }

    public String getCompanyName() {
        return card.getLegalEntity().name;
    }

    public double getBalance() {
        return balance;
    }

    public Vector getOperations() {
        return operations;
    }

    public Vector getTrips() {
        return customers;
    }

    public Vector getPassengers() {
        return passengers;
    }

    public Vector getFilteredTrips() {
        return filteredTrips;
    }

    public Vector getSelectedCustomers() {
        return selectedCustomers;
    }

    public void setSelectedCustomers(Vector ids) {
        selectedCustomers = ids;
    }

    public Vector getSelectedPassengers() {
        return selectedPassengers;
    }

    public void setSelectedPassengers(Vector ids) {
        selectedPassengers = ids;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public void setStartDate(Calendar date) {
        startDate = date;
    }

    public Calendar getUntilDate() {
        return untilDate;
    }

    public void setUntilDate(Calendar date) {
        untilDate = date;
    }

    /** The period must not end before it starts. */
    public boolean isFilterReady() {
        // E.g. a start of 00:00 today with an end of now passes, a start of tomorrow with an end
        // of today fails, and equal instants pass because after() is strict.
        return startDate != null && untilDate != null && !startDate.after(untilDate);
    }

    public void openBalance() {
        // The indicator is cleared by resetProgress in the operationsRequestId branch of onEvent.
        screenManager.showWaitProgress();
        operationsRequestId = IdGenerator.nextLongId();
        MaximaServiceBridge.getInstance().requestBalanceHistory(operationsRequestId, getLegalId());
    }

    /** Loads the customers and passengers the trips report can be filtered by. */
    public void openTrips() {
        screenManager.showWaitProgress();
        filterRequestId = IdGenerator.nextLongId();
        MaximaServiceBridge.getInstance().requestTripsReportFilters(filterRequestId, getLegalId(), Currency.init);
    }

    public void loadTrips() {
        // Cleared first so getFilteredTrips returns null while the request runs; the new id means
        // a reply to an earlier loadTrips no longer matches and is dropped.
        filteredTrips = null;
        tripsRequestId = IdGenerator.nextLongId();
        MaximaServiceBridge.getInstance().requestCorporateTrips(tripsRequestId, getLegalId(), startDate, untilDate,
                selectedCustomers, selectedPassengers);
    }

    int getLegalId() {
        return card.getLegalEntity().id;
    }

    @Override
    protected void onEvent(AppEvent event) {
        if (event.type == 10) {
            // The cast relies on each type 10 event being a RequestResultEvent.
            RequestResultEvent result = (RequestResultEvent) event;
            long id = result.requestId;
            if (id != 0L) {
                if (id == commonRequestId) {
                    // Without the cabinet's data there is nothing to show: the page closes.
                    ServerResponse response = result.failed ? null : Balance.fromObject(result.data);
                    if (showFailure(result, response)) {
                        screenManager.removeScreen(this);
                    } else {
                        // The cast holds because, on this path, response came from
                        // Balance.fromObject.
                        balance = ((Balance) response).getBalance();
                        showPage(MAIN);
                    }
                } else if (id == operationsRequestId) {
                    // Progress is cleared before the outcome is checked, so a failure also hides
                    // the indicator.
                    screenManager.resetProgress();
                    ServerResponse response = result.failed ? null : OperationList.fromObject(result.data);
                    if (!showFailure(result, response)) {
                        operations = ((OperationList) response).getOperations();
                        showPage(OPERATIONS);
                    }
                } else if (id == filterRequestId) {
                    screenManager.resetProgress();
                    ServerResponse response = result.failed ? null : CustomersPassengersResponse.from(result.data);
                    if (!showFailure(result, response)) {
                        // Both lists stay set for later loadTrips calls; getTrips returns
                        // customers.
                        customers = ((CustomersPassengersResponse) response).getCustomers();
                        passengers = ((CustomersPassengersResponse) response).getPassengers();
                        showPage(TRIPS);
                    }
                } else if (id == tripsRequestId) {
                    // No progress reset here, matching loadTrips, which shows none; fragments
                    // learn the outcome from events 76 and 75 rather than from a page change.
                    ServerResponse response = result.failed ? null : TripsResponse.from(result.data);
                    if (showFailure(result, response)) {
                        MaximaServiceBridge.getInstance().sendEvent(new AppEvent(76));
                    } else {
                        filteredTrips = ((TripsResponse) response).getTrips();
                        MaximaServiceBridge.getInstance().sendEvent(new AppEvent(75));
                    }
                }
            }
        }
        // Every event, matched or not, still goes down the onMessage and onAppEvent chain.
        super.onEvent(event);
    }

    private void showPage(int code) {
        // Set first, so any getPageId call made during dismissScreen already sees the new code.
        pageCode = code;
        screenManager.dismissScreen(this);
    }

    /** Shows the error of a failed request or of an error reply; true when there was one. */
    private boolean showFailure(RequestResultEvent result, ServerResponse response) {
        // A failed request is checked first: response is null then and is never read.
        if (result.failed) {
            screenManager.showToast(result.message);
            return true;
        }
        if (response.isError()) {
            screenManager.showToast(response.getMessage());
            return true;
        }
        return false;
    }
}
