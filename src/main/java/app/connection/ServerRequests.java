/*
 * Sends the client's API calls to a server and routes each reply back to the caller's
 * RequestCallback. Most request methods first reject a blank server, then build a body of
 * newline-separated key=value lines and pass it to sendRequest, which prepends the session
 * parameters and encrypts, or straight to executeRequest for plain or session-free bodies.
 * executeRequest replaces an id of 0 with a generated one, optionally AES-encrypts the body,
 * stores the callback in pendingCallbacks under that id and submits the HttpRequest. The network
 * layer answers through onSuccess or onError, which remove the callback under callbacksLock and
 * invoke it once. Driver photos instead load through Picasso, with photoTargets holding the
 * in-flight targets.
 */
package app.connection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

import app.screens.ScreenManager;
import api.response.BitmapWrapper;
import app.taxi.AppSettings;
import app.auction.AuctionItem;
import app.geo.GeoPoint2;
import app.payment.data.CardDetails;
import app.payment.Currency;
import app.options.OrderOption;
import app.options.TariffList;
import app.order2.NamedEntry;
import app.order2.Order2;
import app.order2.OrderIdent;
import app.device.DeviceInfo;
import app.feedback.OrderComment;
import app.network.HttpRequest;
import util.CryptoException;

/**
 * Shared client obtained through getInstance. Callers invoke a request method with their own
 * callback. The object also serves as the network layer's callback, so it can match each finished
 * HttpRequest to the waiting caller by request id.
 */
public class ServerRequests implements ServerApi, app.network.RequestCallback {
    /**
     * Shared instance, created lazily by getInstance and null until the first call.
     */
    static ServerRequests instance = null;
    /**
     * No-op callback for fire-and-forget sends such as sendDeviceToken. The request is registered
     * like any other, and its reply is consumed without effect.
     */
    RequestCallback emptyCallback;
    /**
     * Guards creation of instance so that two first calls to getInstance cannot build two objects.
     */
    static Object instanceLock = new Object();
    /**
     * Monitor for every read and write of pendingCallbacks, so registration and completion never
     * interleave on the map.
     */
    private volatile Object callbacksLock;
    /**
     * Raw map from the request id (boxed Long) to the RequestCallback waiting for it. An entry is
     * added before submission and removed only by onSuccess or onError for that id.
     */
    HashMap pendingCallbacks;
    /**
     * Strong references to Picasso targets whose photo is still loading. Picasso keeps only a weak
     * reference to a Target, so without this set the anonymous target could be collected before it
     * fires. The set is synchronized because the target callbacks add and remove entries.
     */
    private final Set<Target> photoTargets = Collections.synchronizedSet(new HashSet<Target>());

    /**
     * Sets up the lock, the no-op callback and an empty pending map. It does not touch instance,
     * so a directly constructed object is separate from the shared one.
     */
    public ServerRequests() {
        this.callbacksLock = new Object();
        this.emptyCallback = new RequestCallback() {
            @Override
            public void onRequestResult(final long requestId, final Object result) {
            }

            @Override
            public void onRequestFailed(final long requestId, final String error, final Object progress) {
            }
        };
        this.pendingCallbacks = new HashMap();
    }

    /**
     * Stores callback under requestId only if that id has no entry yet. On a duplicate id the
     * first callback is kept and the new one is ignored, so the result goes to the earlier caller.
     */
    private void registerCallback(final long requestId, final RequestCallback callback) {
        // The long is autoboxed to a Long key. Long.equals compares values, so the separately
        // boxed keys used in onSuccess and onError still match.
        final long longValue = requestId;
        synchronized (this.callbacksLock) {
            if (!this.pendingCallbacks.containsKey(longValue)) {
                this.pendingCallbacks.put(longValue, callback);
            }
        }
    }

    /**
     * Standard path for session-bound calls: prepends PaymentApi.getSessionParams() to the
     * method's own lines and sends with encryption and useSecondary false. For example, params
     * "\nemail=x" becomes the session block followed by "\nemail=x".
     */
    private void sendRequest(final long requestId, final String url, final String params, final RequestCallback callback) {
        this.dispatchRequest(false, requestId, url, PaymentApi.getSessionParams() + params, callback);
    }

    /**
     * For endpoints that need only the session parameters, so the body is the session block alone.
     */
    private void sendRequestDefault(final long requestId, final String url, final RequestCallback callback) {
        this.sendRequest(requestId, url, "", callback);
    }

    /**
     * Always passes true for encryption; the caller chooses only the useSecondary setting.
     */
    private void dispatchRequest(final boolean useSecondary, final long requestId, final String url, final String body, final RequestCallback callback) {
        this.executeRequest(useSecondary, requestId, url, body, callback, true);
    }

    /**
     * Common submission routine. The callback is registered under the id the HttpRequest reports,
     * and only then is the request submitted. Any exception while encrypting or submitting is
     * logged and reported to the callback as a failure with null progress, so local errors reach
     * the same failure method as network errors.
     */
    private void executeRequest(final boolean useSecondary, long requestId, final String url, final String body, final RequestCallback callback, final boolean useEncryption) {
        // Zero means no id was chosen. For example, requestId 0 becomes the next generated id,
        // while 42 stays 42. The reassigned value is also the one reported in the catch block.
        if (requestId == 0L) {
            requestId = app.network.IdGenerator.nextLongId();
        }
        // Passing this makes this object's onSuccess and onError the completion hooks for the
        // request.
        final HttpRequest request = new HttpRequest(requestId, url, this);
        try {
            request.method = 1;
            request.useSecondary = useSecondary;
            request.encrypted = useEncryption;
            // When encrypting, the body is AES-encrypted with the key and IV from AppSettings.
            // Otherwise the plain body is stored unchanged.
            if (useEncryption) {
                request.postBody = util.AesCipher.getInstance().encrypt(body, app.taxi.AppSettings.cipherKey, app.taxi.AppSettings.cipherIv);
            } else {
                request.postBody = body;
            }
            // Registration must come before submit. If the reply arrived first, onSuccess or
            // onError would find no entry and drop the result. Encryption runs before this line,
            // so an encryption failure leaves nothing in pendingCallbacks.
            this.registerCallback(request.getRequestId(), callback);
            app.network.NetworkClient.submit(request);
        } catch (Exception ex) {
            app.logging.Logger.logException(ex);
            callback.onRequestFailed(requestId, ex.getMessage(), null);
        }
    }

    /**
     * Fails fast when no server address is known. A blank url reports the no-server-connection
     * string to the callback, if one is given, and returns false so the caller stops. A non-blank
     * url is not otherwise checked.
     */
    private boolean checkServerConnection(final long requestId, final String url, final RequestCallback callback) {
        if (util.StringUtils.isBlank(url)) {
            if (callback != null) {
                callback.onRequestFailed(requestId, ru.calbeto.maximaclient.app.AppApplication.getAppContext().getString(app.resources.StringResources.error__no_server_connection), null);
            }
            return false;
        }
        return true;
    }

    /**
     * Same blank-url test and failure message as checkServerConnection. It is used by the geo
     * lookups and by sendDeviceToken, which passes a null callback so that the blank case just
     * returns false.
     */
    private boolean checkNetworkStrict(final long requestId, final String url, final RequestCallback callback) {
        if (util.StringUtils.isBlank(url)) {
            if (callback != null) {
                callback.onRequestFailed(requestId, ru.calbeto.maximaclient.app.AppApplication.getAppContext().getString(app.resources.StringResources.error__no_server_connection), null);
            }
            return false;
        }
        return true;
    }

    /**
     * Creates the shared instance lazily under instanceLock. Every call takes the lock, including
     * calls made after creation.
     */
    public static ServerRequests getInstance() {
        synchronized (ServerRequests.instanceLock) {
            if (ServerRequests.instance == null) {
                ServerRequests.instance = new ServerRequests();
            }
            return ServerRequests.instance;
        }
    }

    /**
     * Confirms a custom price for an operation. A blank-server failure reports operationId as the
     * request id, while the actual request gets a freshly generated id, so the id the callback
     * sees depends on the outcome.
     */
    @Override
    public void confirmCustomPrice(final int operationId, final String server, final RequestCallback callback) {
        if (!this.checkServerConnection(operationId, server, callback)) {
            return;
        }
        final long requestId = app.network.IdGenerator.nextLongId();
        final String encodedUrl = app.endpoints.ApiUrls.confirmCustomPriceOperationUrl(server);
        final StringBuilder sb = new StringBuilder();
        // The leading newline separates this line from the session parameters that sendRequest
        // prepends; the trailing newline ends the body.
        sb.append("\nid_operation=").append(operationId);
        sb.append("\n");
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Sends each map entry as a numbered changeN line holding key:value, then a counter line. Keys
     * and values are cast to String, so any other type throws ClassCastException before anything
     * is sent.
     */
    @Override
    public void changeProfileExtra(final long requestId, final String server, final HashMap params, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        int listSize = 0;
        final StringBuilder sb = new StringBuilder();
        // A null or empty map skips the loop, and only the counter is sent, with the value 0.
        if (params != null && params.keySet().size() > 0) {
            for (final Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
                // Numbering follows HashMap iteration order, which is unspecified. For example,
                // {city=A, lang=B} may give change0=lang:B and change1=city:A with a counter of 2.
                // The combined text goes through StringUtils.encodeNewlines because the body is
                // line-based.
                sb.append("\nchange").append(listSize).append("=").append(util.StringUtils.encodeNewlines((String) entry.getKey() + ':' + (String) entry.getValue()));
                ++listSize;
            }
        }
        // Always equals the number of changeN lines appended above.
        sb.append("\nchenge_fields_counter=").append(listSize);
        final String encodedUrl = app.endpoints.ApiUrls.changeProfileExtraUrl(server);
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Failure hook from the network layer. The callback for the id is looked up and removed under
     * the lock, then called after the lock is released, so caller code never runs while
     * callbacksLock is held. Ids with no entry are ignored.
     */
    @Override
    public void onError(final HttpRequest httpRequest, final String description) {
        final Long key = httpRequest.getRequestId();
        RequestCallback requestCallback = null;
        synchronized (this.callbacksLock) {
            if (this.pendingCallbacks.containsKey(key)) {
                requestCallback = (RequestCallback) this.pendingCallbacks.get(key);
                this.pendingCallbacks.remove(key);
            }
        }
        // Because the entry was removed first, each id is delivered at most once. The HttpRequest
        // itself is passed as the third argument.
        if (requestCallback != null) {
            requestCallback.onRequestFailed((long) key, description, httpRequest);
        }
    }

    /**
     * Requests the order list. Only state is sent, under the key exist; version does not appear in
     * the body.
     */
    @Override
    public void requestOrdersList(final long requestId, final String server, final String version, final String state, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final String encodedUrl = app.endpoints.ApiUrls.ordersListUrl(server);
        final StringBuilder sb = new StringBuilder();
        sb.append("\nexist=").append(state);
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Corporate tariff query, sent to the shared corporate operation endpoint with
     * operation=l_tariffs, the legal entity id and the tariff plan id.
     */
    @Override
    public void requestCorporateTariffs(final long requestId, final String server, final CardDetails cardDetails, final long timestampMillis, final RequestCallback callback) {
        // A timestamp of 0 is sent as the literal 0. Any other millisecond value is formatted in
        // the default time zone as day.month.year hour:minute, with two-digit fields and a
        // four-digit year.
        final String dateValue = (timestampMillis == 0L) ? "0" : String.format("%td.%<tm.%<tY %<tH:%<tM", timestampMillis);
        final StringBuilder sb = new StringBuilder();
        sb.append("id_legal=").append(cardDetails.getLegalEntity().id).append('\n');
        sb.append("operation=").append("l_tariffs").append('\n');
        sb.append("id_tariff_plan=").append(cardDetails.getTariffPlanId()).append('\n');
        sb.append("date_time=").append(dateValue).append('\n');
        this.sendRequest(requestId, app.endpoints.ApiUrls.corpOpUrl(server), sb.toString(), callback);
    }

    /**
     * Reports the end of a card payment. The body always carries order_id (from routeId) and
     * provider. Each true flag adds its own =1 line. For example, success true with the other
     * flags false gives order_id, provider and is_success=1 only.
     */
    @Override
    public void finishCardPayment(final long requestId, final String server, final String provider, final OrderIdent orderId, final boolean success, final boolean canceled, final boolean failed, final String errorMessage, final RequestCallback callback) {
        final StringBuilder sb = new StringBuilder();
        String s = "\n";
        sb.append("\n");
        s = "order_id";
        sb.append(s);
        s = "=";
        sb.append(s);
        sb.append(orderId.routeId);
        s = "\n";
        sb.append(s);
        s = "provider";
        sb.append(s);
        s = "=";
        sb.append(s);
        sb.append(provider);
        if (success) {
            s = "\n";
            sb.append(s);
            s = "is_success";
            sb.append(s);
            s = "=";
            sb.append(s);
            sb.append(1);
        }
        if (canceled) {
            s = "\n";
            sb.append(s);
            s = "is_canceled";
            sb.append(s);
            s = "=";
            sb.append(s);
            sb.append(1);
        }
        // Only this branch sends a reason, so errorMessage is ignored unless failed is true. Its
        // newlines are encoded to keep it on one line.
        if (failed) {
            s = "\n";
            sb.append(s);
            s = "is_failed";
            sb.append(s);
            s = "=";
            sb.append(s);
            sb.append(1);
            s = "\n";
            sb.append(s);
            s = "failed_reason";
            sb.append(s);
            s = "=";
            sb.append(s);
            sb.append(util.StringUtils.encodeNewlines(errorMessage));
        }
        this.sendRequest(requestId, app.endpoints.ApiUrls.cardPaymentFinishedUrl(server), sb.toString(), callback);
    }

    /**
     * Report filters over the corporate endpoint with operation=lr_trips.
     */
    @Override
    public void requestTripsReportFilters(final long requestId, final String server, final int legalId, final Currency currency, final RequestCallback callback) {
        // Maps currency to mode: Currency.init gives init, Currency.requestData gives data, and
        // any other value, null included, gives none.
        final String mode = (currency == Currency.init) ? "init" : ((currency == Currency.requestData) ? "data" : "none");
        final StringBuilder sb = new StringBuilder();
        sb.append("operation=").append("lr_trips").append('\n');
        sb.append("id_legal=").append(legalId).append('\n');
        sb.append("mode=").append(mode).append('\n');
        this.sendRequest(requestId, app.endpoints.ApiUrls.corpOpUrl(server), sb.toString(), callback);
    }

    /**
     * Reachability call assembled by hand rather than through executeRequest. It always sets
     * useSecondary and encryption, and the body is only the session parameters.
     */
    @Override
    public void ping(final long requestId, final String server, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        try {
            final String encodedUrl = app.endpoints.ApiUrls.pingUrl(server);
            // Zero is replaced with a fresh id as in executeRequest, so the registered key and the
            // HttpRequest id agree.
            final HttpRequest httpRequest = new HttpRequest(requestId == 0L ? app.network.IdGenerator.nextLongId() : requestId, encodedUrl, this);
            httpRequest.method = 1;
            httpRequest.useSecondary = true;
            httpRequest.encrypted = true;
            httpRequest.postBody = util.AesCipher.getInstance().encrypt(PaymentApi.getSessionParams(), app.taxi.AppSettings.cipherKey, app.taxi.AppSettings.cipherIv);
            this.registerCallback(httpRequest.getRequestId(), callback);
            app.network.NetworkClient.submit(httpRequest);
        }
        catch (Exception ex) {
            app.logging.Logger.logException(ex);
            // Reports the original requestId, so a failure for a zero input carries 0 rather than
            // the generated id.
            callback.onRequestFailed(requestId, ex.getMessage(), null);
        }
    }

    /**
     * Finishes editing an existing order. Each selected option becomes an option_N line, except a
     * selected TariffList whose key is tariff. That option's positive tariffId is written into
     * order.tariffId, which changes the caller's order, before order.toRequestString() is
     * appended. Order id, order fields and editingId follow the options.
     */
    @Override
    public void completeOrderEdit(final long requestId, final String server, final String token, final Order2 order, final long editingId, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final StringBuilder sb = new StringBuilder();
        int optionCount = 0;
        final Vector options = order.options;
        if (options != null) {
            for (final OrderOption option : (Vector<OrderOption>)options) {
                if (option.isSelected()) {
                    // Example: a selected tariff list with tariffId 5 and two other selected
                    // options give option_0 and option_1, prefs_counter=2, and order.tariffId
                    // becomes 5. A tariffId of 0 or less adds no line and leaves order.tariffId
                    // unchanged.
                    if (option instanceof TariffList && option.getKey().equalsIgnoreCase("tariff")) {
                        final TariffList tariffList = (TariffList)option;
                        final int tariffValue = tariffList.tariffId;
                        if (tariffValue > 0) {
                            order.tariffId = tariffValue;
                        }
                    }
                    else {
                        sb.append("option_" + optionCount + "=" + option.getValue() + "\n");
                        ++optionCount;
                    }
                }
            }
        }
        // prefs_counter always equals the number of option_N lines. order.toRequestString() is
        // appended after this, so the tariff update above is already in place when the order
        // fields are written.
        sb.append("\nprefs_counter=" + optionCount + "\norder_id=" + order.getIdent().routeId + "\n");
        final String encodedUrl = app.endpoints.ApiUrls.editOrderCompletedUrl(server);
        sb.append(order.toRequestString());
        sb.append("\neditingId=" + editingId);
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Corporate trip report for a date range. Both dates go through StringUtils.formatDateTime,
     * and passengers and customers are each joined with commas.
     */
    @Override
    public void requestCorporateTrips(final long requestId, final String server, final int legalId, final Calendar dateFrom, final Calendar dateTo, final Vector customers, final Vector passengers, final RequestCallback callback) {
        final String startFormatted = util.StringUtils.formatDateTime(dateFrom);
        final String untilFormatted = util.StringUtils.formatDateTime(dateTo);
        final String token = "\n";
        final String param1 = ",";
        final String p1 = util.StringUtils.join(passengers, param1);
        final String p2 = util.StringUtils.join(customers, param1);
        final String endpoint = app.endpoints.ApiUrls.corpOpUrl(server);
        final String endUrl = token + "start=" + startFormatted + token + "until=" + untilFormatted + token + "passengers=" + p1 + token + "customers=" + p2 + "\n";
        final String modeCallback = "lr_trips\n";
        // Produces operation=lr_trips, id_legal and mode=data, then the start, until, passengers
        // and customers lines, each on its own line and ending with a newline.
        final String finalUrl = "operation=" + modeCallback + "id_legal=" + legalId + "\nmode=data" + endUrl;
        this.sendRequest(requestId, endpoint, finalUrl, callback);
    }

    /**
     * Fetches the url built by ApiUrls.passThrough, using HttpRequest.create instead of the manual
     * setup. No session parameters or body are added here. The callback is still registered before
     * submission.
     */
    @Override
    public void fetchUrl(final long requestId, final String server, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final String encodedUrl = app.endpoints.ApiUrls.passThrough(server);
        final HttpRequest httpRequest = HttpRequest.create(requestId, encodedUrl, this);
        this.registerCallback(httpRequest.getRequestId(), callback);
        app.network.NetworkClient.submit(httpRequest);
    }

    /**
     * Sends a single email line to the profile-change endpoint, which changeName also uses.
     */
    @Override
    public void changeEmail(final long requestId, final String server, final String email, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final String encodedUrl = app.endpoints.ApiUrls.changeProfileUrl(server);
        final StringBuilder sb = new StringBuilder();
        sb.append("\nemail=").append(email);
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Asks for a price before ordering. Options come from the separate options argument rather
     * than order.options. A selected tariff with a positive id both sets order.tariffId and sends
     * its selected name as selected_tariff_name.
     */
    @Override
    public void requestPreOrderPrice(final long requestId, final String server, final Order2 order, final Vector options, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final StringBuilder sb = new StringBuilder();
        int optionCount = 0;
        if (options != null) {
            for (final OrderOption option : (Vector<OrderOption>)options) {
                if (option.isSelected()) {
                    if (option instanceof TariffList && option.getKey().equalsIgnoreCase("tariff")) {
                        final TariffList tariffList = (TariffList)option;
                        final int tariffValue = tariffList.tariffId;
                        if (tariffValue > 0) {
                            order.tariffId = tariffValue;
                            sb.append("selected_tariff_name=" + util.StringUtils.encodeNewlines(tariffList.getSelectedTariffName()) + "\n");
                        }
                    }
                    else {
                        sb.append("option_" + optionCount + "=" + option.getValue() + "\n");
                        ++optionCount;
                    }
                }
            }
        }
        // prefs_counter counts only the option_N lines; a selected_tariff_name line is not
        // included.
        sb.append("\nprefs_counter=" + optionCount + "\n");
        final String encodedUrl = app.endpoints.ApiUrls.getPreOrderPriceUrl(server);
        sb.append(order.toRequestString());
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Opens an edit session for the order's routeId. completeOrderEdit and cancelOrderEdit send to
     * the matching finish and cancel endpoints for the same id.
     */
    @Override
    public void startOrderEdit(final long requestId, final String server, final OrderIdent orderIdent, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final String encodedUrl = app.endpoints.ApiUrls.editOrderStartUrl(server);
        final StringBuilder sb = new StringBuilder();
        sb.append("\nid_order=").append(orderIdent.routeId);
        sb.append("\n");
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Checks an activation code against the server in AppSettings.serverKey; no server argument
     * exists. The base parameters are built with -1, followed by guid, code and promo lines.
     */
    @Override
    public void checkActivationCode(final long requestId, final String guid, final String code, final String promo, final RequestCallback callback) {
        final int cityId = -1;
        final String server = app.taxi.AppSettings.serverKey;
        // A blank promo is sent as an empty value, so the promo line is always present.
        final String cityToken = util.StringUtils.isBlank(promo) ? "" : promo;
        final StringBuilder sb = new StringBuilder();
        sb.append(PaymentApi.getBaseParams(cityId));
        sb.append("guid=").append(guid).append('\n');
        sb.append("code=").append(code).append('\n');
        sb.append("promo=").append(cityToken);
        final String encodedUrl = app.endpoints.ApiUrls.checkCodeUrl(server);
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Requests extra app data; the body is only the session parameters.
     */
    @Override
    public void requestAppExtra(final long requestId, final String server, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final String encodedUrl = app.endpoints.ApiUrls.getAppExtraUrl(server);
        this.sendRequestDefault(requestId, encodedUrl, callback);
    }

    /**
     * order_id is formatted with %d from routeId.
     */
    @Override
    public void requestDriverCall(final long requestId, final String server, final OrderIdent orderIdent, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final String encodedUrl = app.endpoints.ApiUrls.requestDriverCallUrl(server);
        final StringBuilder sb = new StringBuilder();
        sb.append(String.format("\norder_id=%d", orderIdent.routeId));
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Requests a client id. The body is PaymentApi.getBaseParams(clientId) with no session prefix,
     * because dispatchRequest is called directly instead of sendRequest.
     */
    @Override
    public void requestClientId(final long requestId, final int clientId, final RequestCallback callback) {
        final String payload = PaymentApi.getBaseParams(clientId);
        final String encodedUrl = app.endpoints.ApiUrls.getClientIdUrl();
        final boolean useEncryption = false;
        // This false becomes dispatchRequest's useSecondary argument. dispatchRequest still
        // encrypts the body.
        this.dispatchRequest(useEncryption, requestId, encodedUrl, payload, callback);
    }

    /**
     * Cancels an order with a reason from entry: its name, newline-encoded, and its itemId.
     */
    @Override
    public void cancelOrder(final long requestId, final String server, final String token, final int orderId, final NamedEntry entry, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final String encodedUrl = app.endpoints.ApiUrls.cancelOrderUrl(server);
        final StringBuilder sb = new StringBuilder();
        sb.append("\norder_id=").append(orderId);
        sb.append("\nreason=").append(util.StringUtils.encodeNewlines(entry.getName()));
        sb.append("\nreason_id=").append(entry.itemId);
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * The string orderId is sent through %s. Unlike most bodies here, this one has no leading
     * newline.
     */
    @Override
    public void requestOrderInfo(final long requestId, final String server, final String token, final String orderId, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final String encodedUrl = app.endpoints.ApiUrls.getOrderInfoUrl(server);
        final StringBuilder sb = new StringBuilder();
        sb.append(String.format("order_id=%s", orderId));
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Places a new order. Options are handled as in completeOrderEdit: selected non-tariff options
     * are numbered from 0, and a selected tariff list keyed tariff with a positive tariffId is
     * copied into tripInfo.tariffId.
     */
    @Override
    public void createOrder(final long requestId, final String server, final String token, final Order2 tripInfo, final long creationId, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final StringBuilder sb = new StringBuilder();
        int optionCount = 0;
        final Vector tripDetails = tripInfo.options;
        if (tripDetails != null) {
            for (final OrderOption option : (Vector<OrderOption>)tripDetails) {
                if (option.isSelected()) {
                    if (option instanceof TariffList && option.getKey().equalsIgnoreCase("tariff")) {
                        final TariffList tariffList = (TariffList)option;
                        final int tariffValue = tariffList.tariffId;
                        if (tariffValue > 0) {
                            tripInfo.tariffId = tariffValue;
                        }
                    }
                    else {
                        sb.append("option_" + optionCount + "=" + option.getValue() + "\n");
                        ++optionCount;
                    }
                }
            }
        }
        sb.append("\nprefs_counter=" + optionCount + "\n");
        final String encodedUrl = app.endpoints.ApiUrls.createOrderUrl(server);
        sb.append(tripInfo.toRequestString());
        // creation_id closes the body and follows the order's own request string.
        sb.append("\ncreation_id=" + creationId);
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Corporate summary via operation=common; the id_legal line has no trailing newline.
     */
    @Override
    public void requestCorporateSummary(final long requestId, final String server, final int legalId, final RequestCallback callback) {
        final StringBuilder sb = new StringBuilder();
        sb.append("operation=").append("common").append('\n');
        sb.append("id_legal=").append(legalId);
        this.sendRequest(requestId, app.endpoints.ApiUrls.corpOpUrl(server), sb.toString(), callback);
    }

    /**
     * Looks up a server by position with useSecondary false. requestServerByGeoViaBackup sends the
     * same body with useSecondary true.
     */
    @Override
    public void requestServerByGeo(final long requestId, final String server, final String token, final GeoPoint2 geo, final RequestCallback callback) {
        if (!this.checkNetworkStrict(requestId, server, callback)) {
            return;
        }
        final String encodedUrl = app.endpoints.ApiUrls.getByGeoUrl(server);
        final StringBuilder sb = new StringBuilder();
        sb.append("\ngeo=").append(app.location.GeoUtils.formatPoint(geo));
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Balance history over the corporate endpoint with operation=balance_history.
     */
    @Override
    public void requestBalanceHistory(final long requestId, final String server, final int legalId, final RequestCallback callback) {
        final StringBuilder sb = new StringBuilder();
        sb.append("operation=").append("balance_history").append('\n');
        sb.append("id_legal=").append(legalId).append('\n');
        this.sendRequest(requestId, app.endpoints.ApiUrls.corpOpUrl(server), sb.toString(), callback);
    }

    /**
     * Success hook from the network layer, mirroring onError. The entry is removed under
     * callbacksLock, and the callback then receives the id and the completed HttpRequest. A reply
     * whose id has no entry, such as one from sendTripRatings, is dropped.
     */
    @Override
    public void onSuccess(final HttpRequest request) {
        final Long key = request.getRequestId();
        RequestCallback requestCallback = null;
        synchronized (this.callbacksLock) {
            if (this.pendingCallbacks.containsKey(key)) {
                requestCallback = (RequestCallback) this.pendingCallbacks.get(key);
                this.pendingCallbacks.remove(key);
            }
        }
        if (requestCallback != null) {
            requestCallback.onRequestResult((long) key, request);
        }
    }

    /**
     * Fetches the cancel reasons; the body is only the session parameters.
     */
    @Override
    public void requestCancelReasons(final long requestId, final String server, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final String encodedUrl = app.endpoints.ApiUrls.getOrderCancelReasonsUrl(server);
        this.sendRequestDefault(requestId, encodedUrl, callback);
    }

    /**
     * Sends ver=1 and the given counter to the service-desk read-confirmation endpoint.
     */
    @Override
    public void confirmServiceDeskRead(final long requestId, final int counter, final String server, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("\nver=1\ncounter=").append(counter);
        this.sendRequest(requestId, app.endpoints.ApiUrls.confirmReadServiceDeskMessagesUrl(server), sb.toString(), callback);
    }

    /**
     * Reverse geocoding request. Both coordinates are formatted to 8 decimal places with '.' as
     * the separator.
     */
    @Override
    public void requestAddressByCoords(final long requestId, final String server, final double latitude, final double longitude, final RequestCallback callback) {
        final String lat = util.StringUtils.formatNumber(latitude, '.', 8);
        final String lon = util.StringUtils.formatNumber(longitude, '.', 8);
        final String endpoint = app.endpoints.ApiUrls.geocodeUrl(server);
        final String body = "lat=" + lat + "\nlon=" + lon + "\n";
        this.sendRequest(requestId, endpoint, body, callback);
    }

    /**
     * Submits trip and driver ratings plus comments. No callback is taken or registered, so
     * exceptions are only logged and the reply is not delivered to any caller. requestId is used
     * as given, without replacing zero.
     */
    @Override
    public void sendTripRatings(final long requestId, final String server, final OrderIdent orderIdent, final int trip, final int driver, final int operatorId, final List list) {
        try {
            final String encodedUrl = app.endpoints.ApiUrls.tripRatingsUrl(server);
            // Passing this still routes completion through onSuccess and onError, which find no
            // entry for this id.
            final HttpRequest httpRequest = new HttpRequest(requestId, encodedUrl, this);
            httpRequest.method = 1;
            httpRequest.encrypted = true;
            final StringBuilder sb = new StringBuilder(PaymentApi.getSessionParams());
            sb.append("\nid_order=").append(orderIdent.routeId);
            sb.append("\ntrip=").append(trip);
            sb.append("\ndriver=").append(driver);
            sb.append("\noperator=").append(operatorId);
            int i = 0;
            // count comes first, then paired idN and textN lines. A null list sends count=0 and
            // nothing more. For example, two comments give count=2, id0, text0, id1, text1.
            sb.append("\ncount=").append((list == null) ? 0 : list.size());
            if (list != null) {
                while (i < list.size()) {
                    final OrderComment orderComment = (OrderComment) list.get(i);
                    sb.append("\nid").append(i).append("=").append(orderComment.getCommentId());
                    sb.append("\ntext").append(i).append("=").append(orderComment.getDisplayText());
                    ++i;
                }
            }
            // The session parameters start the builder, so the whole body is encrypted as on the
            // sendRequest path.
            httpRequest.postBody = util.AesCipher.getInstance().encrypt(sb.toString(), app.taxi.AppSettings.cipherKey, app.taxi.AppSettings.cipherIv);
            app.network.NetworkClient.submit(httpRequest);
        }
        catch (Exception ex) {
            app.logging.Logger.logException(ex);
        }
    }

    /**
     * Polls detailed order state. The format writes order_id, state, hash and pos lines, then
     * extra as a raw line. For example, orderId 7, state 2 and hash 0 give order_id=7, state=2 and
     * hash=0.
     */
    @Override
    public void requestOrderDetailInfo(final long requestId, final String server, final int orderId, final int state, final long hash, final GeoPoint2 geo, final String ignored, final String extra, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final String encodedUrl = app.endpoints.ApiUrls.getOrderDetailInfoUrl(server);
        final StringBuilder sb = new StringBuilder();
        sb.append(String.format("\norder_id=%d\nstate=%d\nhash=%d\npos=%s\n%s\n", orderId, state, hash, app.location.GeoUtils.formatPoint(geo), extra));
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Loads a driver's small photo through Picasso and hands the bitmap to the callback wrapped in
     * BitmapWrapper. This request does not go through pendingCallbacks or NetworkClient.
     */
    @Override
    public void loadDriverSmallPhoto(final Context context, final long requestId, final String server, final int driverId, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        try {
            // keeps the checked exception catchable
            if (false) {
                throw (CryptoException) null;
            }
            final String url = app.endpoints.ApiUrls.getDriverSmallPhotoUrl(server, driverId);
            final Picasso picasso = Picasso.with(context);
            // Drops Picasso's cached copy for this url so the load does not reuse an earlier
            // in-memory bitmap.
            picasso.invalidate(url);
            // The target adds itself to photoTargets in onPrepareLoad and removes itself in both
            // terminal callbacks, which keeps it strongly reachable while Picasso works.
            picasso.load(url).into(new Target() {
                // On failure the target is released and a debug line is logged; the callback is
                // not called from this path.
                @Override
                public void onBitmapFailed(final Drawable errorDrawable) {
                    photoTargets.remove(this);
                    app.logging.Logger.debug("Picasso.load(): onBitmapFailed");
                }

                @Override
                public void onPrepareLoad(final Drawable placeHolderDrawable) {
                    photoTargets.add(this);
                }

                // The target is released before delivery. Exceptions thrown by the callback are
                // caught and logged so they do not propagate into Picasso's delivery code.
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
                    photoTargets.remove(this);
                    try {
                        callback.onRequestResult(requestId, new BitmapWrapper(bitmap));
                    }
                    catch (Exception ex) {
                        app.logging.Logger.logException(ex);
                    }
                }
            });
        }
        catch (CryptoException ex2) {
            app.logging.Logger.logException(ex2);
        }
    }

    /**
     * Ends an edit session opened by startOrderEdit for the same routeId.
     */
    @Override
    public void cancelOrderEdit(final long requestId, final String server, final OrderIdent orderIdent, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final String encodedUrl = app.endpoints.ApiUrls.editOrderCanceledUrl(server);
        final StringBuilder sb = new StringBuilder();
        sb.append("\nid_order=").append(orderIdent.routeId);
        sb.append("\n");
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Name and surname are newline-encoded because the body is line-based.
     */
    @Override
    public void changeName(final long requestId, final String server, final String name, final String surname, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final String encodedUrl = app.endpoints.ApiUrls.changeProfileUrl(server);
        final StringBuilder sb = new StringBuilder();
        sb.append("\nname=").append(util.StringUtils.encodeNewlines(name));
        sb.append("\nsurname=").append(util.StringUtils.encodeNewlines(surname));
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Changes the manual order price. The caller supplies both cost strings already formatted, and
     * they are appended unchanged.
     */
    @Override
    public void changeOrderPrice(final long requestId, final OrderIdent orderIdent, final String newManualCost, final String newManualCostBase, final boolean useBonuses, final int bonusesUsed, final double costDiff, final String server, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        String bonusValue = "";
        // Without bonuses the body ends with an empty line. With bonuses, three lines follow:
        // use_bonuses=1, bonuses_used and bonuses_discount. costDiff is given two decimals with
        // '.' as the separator.
        if (useBonuses) {
            bonusValue = String.format("use_bonuses=1\nbonuses_used=%d\nbonuses_discount=%s\n", bonusesUsed, util.StringUtils.formatNumber(costDiff, '.', 2));
        }
        final String encodedUrl = app.endpoints.ApiUrls.changeOrderPriceUrl(server);
        String body = "\norder_id=" + orderIdent.routeId;
        body = body + "\nnew_manual_cost=" + newManualCost;
        body = body + "\nnew_manual_cost_base=" + newManualCostBase;
        body = body + "\n" + bonusValue;
        this.sendRequest(requestId, encodedUrl, body, callback);
    }

    /**
     * The code argument is not sent; the body holds only date_time.
     */
    @Override
    public void requestTariffs(final long requestId, final String server, final String code, final long timestamp, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        // Same encoding as in requestCorporateTariffs: 0 stays the literal 0, otherwise the value
        // becomes day.month.year hour:minute in the default time zone.
        final String dateValue = (timestamp == 0L) ? "0" : String.format("%td.%<tm.%<tY %<tH:%<tM", timestamp);
        final String encodedUrl = app.endpoints.ApiUrls.getTariffsUrl(server);
        final StringBuilder sb = new StringBuilder();
        sb.append("\ndate_time=").append(dateValue).append("\n");
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Asks for crews near a position. GeoUtils.formatCoords turns latitude and longitude into a
     * single pos value.
     */
    @Override
    public void requestCrewsInfo(final long requestId, final String server, final double latitude, final double longitude, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final String encodedUrl = app.endpoints.ApiUrls.requestCrewsInfoUrl(server);
        final StringBuilder sb = new StringBuilder();
        sb.append(String.format("\npos=%s", app.location.GeoUtils.formatCoords(latitude, longitude)));
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Marks a reply ticket as read; token is sent as the ticket value.
     */
    @Override
    public void markReplyRead(final long requestId, final String server, final String token, final RequestCallback callback) {
        if (this.checkServerConnection(requestId, server, callback)) {
            final String endpoint = app.endpoints.ApiUrls.replyReadUrl(server);
            final String body = "\nver=1\nticket=" + token + "\n";
            final boolean encrypt = false;
            // encrypt is passed twice, as useSecondary (false) and as useEncryption (false, so the
            // body is plain). The body also bypasses sendRequest, so no session parameters are
            // added.
            this.executeRequest(encrypt, requestId, endpoint, body, callback, encrypt);
        }
    }

    @Override
    public void requestReferralParams(final long requestId, final String server, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final String encodedUrl = app.endpoints.ApiUrls.getRefParamsUrl(server);
        this.sendRequestDefault(requestId, encodedUrl, callback);
    }

    /**
     * Ticket categories request, sent in plain text without session parameters. product_type, ver
     * and member_type are each fixed at 1.
     */
    @Override
    public void requestTicketCategories(final long requestId, final String server, final OrderIdent orderIdent, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final StringBuilder body = new StringBuilder();
        body.append("product_type=").append(1);
        body.append('\n');
        body.append("ver=").append(1);
        body.append('\n');
        body.append("member_type=").append(1);
        body.append('\n');
        // Peer lines use the ident's originId and destinationId, and are added only when the ident
        // is not the default one.
        if (!OrderIdent.isDefault(orderIdent)) {
            body.append("peer_id=").append(orderIdent.originId);
            body.append('\n');
            body.append("peer_id_domain=").append(orderIdent.destinationId);
            body.append('\n');
        }
        final String encodedUrl = app.endpoints.ApiUrls.getChainCategoriesUrl(server);
        this.executeRequest(false, requestId, encodedUrl, body.toString(), callback, false);
    }

    /**
     * Requests the profile, sending the caller's long hash through %d.
     */
    @Override
    public void requestProfile(final long requestId, final String server, final long hash, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final String encodedUrl = app.endpoints.ApiUrls.getProfileUrl(server);
        final StringBuilder sb = new StringBuilder();
        sb.append(String.format("\nhash=%d", hash));
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * ids is sent exactly as given, as id_list, so its separator format is up to the caller.
     */
    @Override
    public void confirmMessages(final long requestId, final String server, final String ids, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final String encodedUrl = app.endpoints.ApiUrls.messagesConfirmUrl(server);
        final StringBuilder sb = new StringBuilder();
        sb.append("\nid_list=").append(ids);
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Delegates to NetworkClient.cancel with the same id that keys pendingCallbacks.
     */
    @Override
    public void cancelRequest(final long requestId) {
        app.network.NetworkClient.cancel(requestId);
    }

    /**
     * Removes a bound card. The body holds phone and card_id, after the session parameters.
     */
    @Override
    public void removeBoundCard(final long requestId, final String server, final String phone, final String cardId, final RequestCallback callback) {
        final String encodedUrl = app.endpoints.ApiUrls.bcpRemoveCardUrl(server);
        final StringBuilder sb = new StringBuilder();
        sb.append("phone=").append(phone).append('\n');
        sb.append("card_id=").append(cardId);
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * The body is phone= followed by the phone value, with no leading newline.
     */
    @Override
    public void requestBoundCards(final long requestId, final String server, final String phone, final RequestCallback callback) {
        final String endUrl = "phone=";
        final String encodedUrl = app.endpoints.ApiUrls.bcpCardsUrl(server);
        final String body = endUrl + phone;
        this.sendRequest(requestId, encodedUrl, body, callback);
    }

    /**
     * Sends known message idents under msg_idents with ';' as the separator argument. The flag
     * each appendIf call returns is passed into the next call, starting from false.
     */
    @Override
    public void requestNews(final long requestId, final String server, final Vector identsList, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("msg_idents=");
        boolean first = false;
        if (identsList != null) {
            for (final OrderIdent orderId : (Vector<OrderIdent>)identsList) {
                first = util.StringUtils.appendIf(sb, orderId.toString(), ";", first);
            }
        }
        final String encodedUrl = app.endpoints.ApiUrls.pushMsgUrl(server);
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Fetches support replies for the current client. The member id and uid come from
     * ClientSession, and the body is sent plain, without session parameters.
     */
    @Override
    public void requestReplies(final long requestId, final String server, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("product_type=").append(1);
        sb.append('\n');
        sb.append("ver=").append(1);
        sb.append('\n');
        sb.append("member_type=").append(1);
        sb.append('\n');
        sb.append("id_member=").append(app.taxi.ClientSession.getInstance().getClientId());
        sb.append('\n');
        sb.append("member_info=").append(app.taxi.ClientSession.getInstance().getClientUid());
        sb.append('\n');
        // Peer lines from AppSettings are sent only when service mode is off.
        if (!app.taxi.AppSettings.serviceMode) {
            sb.append("peer_id=").append(app.taxi.AppSettings.peerId);
            sb.append('\n');
            sb.append("peer_id_domain=").append(app.taxi.AppSettings.peerIdDomain);
            sb.append('\n');
        }
        final String encodedUrl = app.endpoints.ApiUrls.getReplyUrl(server);
        this.executeRequest(false, requestId, encodedUrl, sb.toString(), callback, false);
    }

    /**
     * Bonus history; the body is only the session parameters.
     */
    @Override
    public void requestBonusHistory(final long requestId, final String server, final RequestCallback callback) {
        final String encodedUrl = app.endpoints.ApiUrls.bnshstUrl(server);
        this.sendRequestDefault(requestId, encodedUrl, callback);
    }

    /**
     * The code argument is not sent; only the phone line is.
     */
    @Override
    public void requestCallback(final long requestId, final String server, final String code, final String phone, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final String encodedUrl = app.endpoints.ApiUrls.requestCallUrl(server);
        final StringBuilder sb = new StringBuilder();
        sb.append(String.format("\nphone=%s", phone));
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Empty body, so calling it has no effect.
     */
    @Override
    public void clearCache() {
    }

    /**
     * Sends the plan id as tariff_plan_id to the extra order options endpoint.
     */
    @Override
    public void requestExtraOrderOptions(final long requestId, final String server, final int tariffPlanId, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final String encodedUrl = app.endpoints.ApiUrls.getExtraOrderOptionsUrl(server);
        final StringBuilder sb = new StringBuilder();
        sb.append("tariff_plan_id=").append(tariffPlanId).append("\n");
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Requests an activation code from the server in AppSettings.serverKey, with base parameters
     * built from -1. A blank promo becomes an empty value, name is newline-encoded, and phone is
     * sent as given.
     */
    @Override
    public void requestActivationCode(final long requestId, final String phone, final String promo, final String name, final RequestCallback callback) {
        final int cityId = -1;
        final String server = app.taxi.AppSettings.serverKey;
        final String cityToken = util.StringUtils.isBlank(promo) ? "" : promo;
        final StringBuilder sb = new StringBuilder();
        sb.append(PaymentApi.getBaseParams(cityId));
        sb.append("phone=").append(phone).append('\n');
        sb.append("promo=").append(cityToken).append('\n');
        sb.append("name=").append(util.StringUtils.encodeNewlines(name));
        final String encodedUrl = app.endpoints.ApiUrls.getCodeUrl(server);
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Same body shape as requestBoundCards, sent to the add-card endpoint.
     */
    @Override
    public void addBoundCard(final long requestId, final String server, final String phone, final RequestCallback callback) {
        final String endUrl = "phone=";
        final String encodedUrl = app.endpoints.ApiUrls.bcpAddCardUrl(server);
        final String body = endUrl + phone;
        this.sendRequest(requestId, encodedUrl, body, callback);
    }

    /**
     * Creates a support ticket in one plain request without session parameters. A diagnostics
     * block of phone, client type, app description and device description, one per line, is built
     * first.
     */
    @Override
    public void createTicket(final long requestId, final String server, final int messageClass, final String message, final OrderIdent originIdent, final OrderIdent destinationIdent, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        // Service mode labels the ticket service, otherwise taxi. The label starts the second
        // diagnostics line, for example taxi;android;client.
        final String defaultClass = AppSettings.serviceMode ? "service" : "taxi";
        final Calendar calendar = Calendar.getInstance();
        // The creation time is formatted in GMT as day.month.year hours:minutes:seconds, so it
        // does not depend on the device time zone.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        final StringBuilder sb = new StringBuilder();
        sb.append(app.taxi.ClientSession.getInstance().getPhone()).append('\n');
        sb.append(defaultClass).append(";android;client").append('\n');
        sb.append(DeviceInfo.describeApp(ScreenManager.getInstance().getContext())).append('\n');
        sb.append(DeviceInfo.describeDevice()).append('\n');
        final StringBuilder body = new StringBuilder();
        body.append("product_type=").append(1);
        body.append('\n');
        body.append("ver=").append(1);
        body.append('\n');
        body.append("member_type=").append(1);
        body.append('\n');
        body.append("id_member=").append(app.taxi.ClientSession.getInstance().getClientId());
        body.append('\n');
        body.append("member_info=").append(app.taxi.ClientSession.getInstance().getClientUid());
        body.append('\n');
        body.append("create_datetime=").append(dateFormat.format(calendar.getTime()));
        body.append('\n');
        body.append("id_class=").append(messageClass);
        body.append('\n');
        body.append("message=").append(util.StringUtils.encodeNewlines(message));
        body.append('\n');
        // The whole diagnostics block is newline-encoded, so it occupies a single chain_comment
        // line of the outer body.
        body.append("chain_comment=").append(util.StringUtils.encodeNewlines(sb.toString()));
        body.append('\n');
        // order_ident joins originId, destinationId and routeId with underscores; for example 1, 2
        // and 300 give 1_2_300. It is skipped only when originIdent is null.
        if (originIdent != null) {
            body.append("order_ident=").append(String.format("%d_%d_%d", originIdent.originId, originIdent.destinationId, originIdent.routeId));
            body.append('\n');
        }
        // Peer lines come from destinationIdent, and only when it is not the default ident.
        if (!OrderIdent.isDefault(destinationIdent)) {
            body.append("peer_id=").append(destinationIdent.originId);
            body.append('\n');
            body.append("peer_id_domain=").append(destinationIdent.destinationId);
            body.append('\n');
        }
        final String encodedUrl = app.endpoints.ApiUrls.newChainAndTicketUrl(server);
        this.executeRequest(false, requestId, encodedUrl, body.toString(), callback, false);
    }

    /**
     * Returns true unconditionally.
     */
    @Override
    public boolean isCancelled() {
        return true;
    }

    /**
     * Accepts an auction offer. Price and time are read from the offer's wrapper objects via
     * getValue and sent together with the driver id, crew id and the order's routeId.
     */
    @Override
    public void confirmAuctionOffer(final long requestId, final String server, final OrderIdent orderId, final AuctionItem bargain, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final int orderIdValue = orderId.routeId;
        final int driverId = bargain.getDriverId();
        final int crewId = bargain.getCrewId();
        final int auctionStartId = bargain.getPrice().getValue();
        final int timeoutValue = bargain.getTime().getValue();
        final String encodedUrl = app.endpoints.ApiUrls.auctionConfirmationUrl(server);
        final StringBuilder sb = new StringBuilder();
        sb.append("\norder_id=").append(orderIdValue);
        sb.append("\nid_driver=").append(driverId);
        sb.append("\nid_crew=").append(crewId);
        sb.append("\nprice=").append(auctionStartId);
        sb.append("\ntime=").append(timeoutValue);
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Sends the promo code to the activation endpoint after the session parameters.
     */
    @Override
    public void activatePromoCode(final long requestId, final String server, final String code, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final String encodedUrl = app.endpoints.ApiUrls.activatePromoCodeUrl(server);
        final StringBuilder sb = new StringBuilder();
        sb.append("\npromo=").append(code);
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Sends the friend's phone and the client's own name from ClientSession, both newline-encoded.
     */
    @Override
    public void inviteFriend(final long requestId, final String server, final String recipientPhone, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final String encodedUrl = app.endpoints.ApiUrls.promptFriendUrl(server);
        final StringBuilder sb = new StringBuilder();
        sb.append("\nfriend_phone=").append(util.StringUtils.encodeNewlines(recipientPhone));
        sb.append("\nname=").append(util.StringUtils.encodeNewlines(app.taxi.ClientSession.getInstance().getName())).append("\n");
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Looks up a server by a pair of ids, sent as id_o and id_d.
     */
    @Override
    public void requestServerById(final long requestId, final String server, final int firstId, final int secondId, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final String encodedUrl = app.endpoints.ApiUrls.getByIdUrl(server);
        final StringBuilder sb = new StringBuilder();
        sb.append("\nid_o=").append(firstId);
        sb.append("\nid_d=").append(secondId);
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Trip history; the body is only the session parameters.
     */
    @Override
    public void requestTripHistory(final long requestId, final String server, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final String encodedUrl = app.endpoints.ApiUrls.ordHistUrl(server);
        this.sendRequestDefault(requestId, encodedUrl, callback);
    }

    /**
     * Starts a card payment. extra_info is newline-encoded, order_id comes from routeId, and
     * cache_id is sent as given.
     */
    @Override
    public void startCardPayment(final long requestId, final String server, final long cacheId, final OrderIdent orderId, final double amount, final String extraInfo, final RequestCallback callback) {
        // The amount goes through StringUtils.truncateDecimal with 2 places before it is sent as
        // sum.
        final String sumValue = util.StringUtils.truncateDecimal(amount, 2);
        final String encodedUrl = app.endpoints.ApiUrls.cardPaymentStartUrl(server);
        final StringBuilder sb = new StringBuilder();
        sb.append("\nextra_info=").append(util.StringUtils.encodeNewlines(extraInfo));
        sb.append("\norder_id=").append(orderId.routeId);
        sb.append("\nsum=").append(sumValue);
        sb.append("\ncache_id=").append(cacheId);
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Requests the app configuration.
     */
    @Override
    public void requestAppConfig(final long requestId, final String server, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        final String encodedUrl = app.endpoints.ApiUrls.getAppUrl(server);
        final StringBuilder sb = new StringBuilder();
        // Sends the long stored in the default shared preferences under AppSettings.scoresCrcKey,
        // or 0 when none is stored.
        sb.append("\nscores_crc=").append(android.preference.PreferenceManager.getDefaultSharedPreferences(ru.calbeto.maximaclient.app.AppApplication.getAppContext()).getLong(AppSettings.scoresCrcKey, 0L));
        this.sendRequest(requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Same checks and body as requestServerByGeo, but dispatched with useSecondary true.
     */
    @Override
    public void requestServerByGeoViaBackup(final long requestId, final String server, final String token, final GeoPoint2 geo, final RequestCallback callback) {
        if (!this.checkNetworkStrict(requestId, server, callback)) {
            return;
        }
        final String encodedUrl = app.endpoints.ApiUrls.getByGeoUrl(server);
        final StringBuilder sb = new StringBuilder();
        sb.append("\ngeo=").append(app.location.GeoUtils.formatPoint(geo));
        this.dispatchRequest(true, requestId, encodedUrl, sb.toString(), callback);
    }

    /**
     * Instance lookup with useSecondary set and a plain body id=instanceId, without session
     * parameters. instanceId also goes into the url through ApiUrls.instanceInfoUrl. requestId is
     * used as given.
     */
    @Override
    public void requestInstanceInfo(final long requestId, final String server, final String instanceId, final RequestCallback callback) {
        if (!this.checkServerConnection(requestId, server, callback)) {
            return;
        }
        try {
            final String encodedUrl = app.endpoints.ApiUrls.instanceInfoUrl(server, instanceId);
            final HttpRequest httpRequest = new HttpRequest(requestId, encodedUrl, this);
            httpRequest.method = 1;
            httpRequest.useSecondary = true;
            httpRequest.encrypted = false;
            httpRequest.postBody = "id=" + instanceId;
            this.registerCallback(httpRequest.getRequestId(), callback);
            app.network.NetworkClient.submit(httpRequest);
        }
        catch (Exception ex) {
            app.logging.Logger.logException(ex);
            callback.onRequestFailed(requestId, ex.getMessage(), null);
        }
    }

    /**
     * Registers the push token with the server in AppSettings.serverKey and sends nothing when
     * both tokens are blank.
     */
    @Override
    public void sendDeviceToken(final String oldToken, final String token) {
        if (util.StringUtils.isBlank(token) && util.StringUtils.isBlank(oldToken)) {
            return;
        }
        final long requestId = app.network.IdGenerator.nextLongId();
        final String server = app.taxi.AppSettings.serverKey;
        // Passing a null callback turns a blank server into a silent return.
        if (!this.checkNetworkStrict(requestId, server, null)) {
            return;
        }
        final StringBuilder sb = new StringBuilder();
        // token_for_remove is added only when the old token is non-blank and differs from the new
        // one ignoring case. For example, old A1 and new a1 send only token=a1.
        if (!util.StringUtils.isBlank(oldToken) && !oldToken.equalsIgnoreCase(token)) {
            sb.append("\n").append("token_for_remove").append("=").append(oldToken);
        }
        sb.append("\n").append("token").append("=").append(token);
        final String encodedUrl = app.endpoints.ApiUrls.deviceTokenUrl(server);
        // A new id is generated for the actual send, since the one above served only the check,
        // and emptyCallback absorbs the reply.
        this.sendRequest(app.network.IdGenerator.nextLongId(), encodedUrl, sb.toString(), this.emptyCallback);
    }
}
