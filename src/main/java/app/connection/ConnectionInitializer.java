/*
 * Finds a working server by chaining network requests, retrying from a background thread until one
 * answers or discovery stops. startInit launches an InitThread that runs performInit whenever it
 * is signalled. connectToServer first cancels requests left from the previous pass, then pings the
 * last saved address once per run, and afterwards asks the first configured route. Replies arrive
 * through onRequestSuccess and onRequestError and are matched against the pending-id fields: a
 * route reply leads to a ping of the address it yields, a successful ping selects the server, and
 * a failure signals the thread for another pass. The running flag, pingSent and the id fields are
 * shared between the thread and these callbacks.
 */
package app.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import api.response.FeedResponse;

import app.endpoints.ApiUrls;

import app.logging.Logger;

import app.network.HttpRequest;
import app.network.IdGenerator;
import app.network.NetworkClient;
import app.network.ServerResponse;

import app.resources.BoolRes;

import app.taxi.AppSettings;

import ru.calbeto.maximaclient.service.MaximaServiceBridge;

import util.AesCipher;
import util.StringUtils;

import java.lang.ref.WeakReference;

public class ConnectionInitializer {
    /**
     * Shared instance handed out by getInstance; stop sets it to null so the next getInstance
     * builds a fresh one with new arguments.
     */
    static ConnectionInitializer instance;
    /**
     * Set after the ping to the last saved address, so each run of InitThread tries that address
     * only on its first pass and uses configured routes afterwards; run resets it to false.
     */
    boolean pingSent;
    /**
     * Held through a WeakReference, so this object does not keep the listener reachable on its
     * own.
     */
    WeakReference<ConnectionListener> listenerRef;
    InitThread initThread;
    protected SharedPreferences prefs;
    boolean connected;
    boolean initialized;
    long lastStartTime;
    /**
     * Ids of the requests still awaiting a reply, one per kind; 0 means none is pending.
     * connectToServer cancels and zeroes them before each pass, and the callbacks match replies
     * against them.
     */
    long urlRequestId;
    /**
     * Set together with urlRequestId by requestUrl; when true, the url reply body is AES-decrypted
     * before it is parsed.
     */
    boolean urlRequestSecure;
    long pingRequestId;
    long googleRequestId;
    long urlIntRequestId;
    long googleIntRequestId;
    Context context;

    public interface ConnectionListener {
        void onConnected();

        void onErrorMessage(String str);

        void onException(Exception exc);

        void onInfo(String str);

        void onServerChosen(String str);

        void onConnectionStatusChanged(String str);

        void onWarning(String str);
    }

    /**
     * The first call fixes context and listener. Later calls return the same instance and ignore
     * their arguments, until stop() drops it for the next service.
     */
    public static synchronized ConnectionInitializer getInstance(Context context, ConnectionListener listener) {
        ConnectionInitializer connectionInitializer;
        synchronized (ConnectionInitializer.class) {
            if (instance == null) {
                instance = new ConnectionInitializer(context, listener);
            }
            connectionInitializer = instance;
        }
        return connectionInitializer;
    }

    private ConnectionInitializer(Context context, ConnectionListener listener) {
        this.connected = false;
        this.running = false;
        this.initialized = false;
        this.lastStartTime = 0L;
        this.urlRequestId = 0L;
        this.urlRequestSecure = false;
        this.pingRequestId = 0L;
        this.googleRequestId = 0L;
        this.urlIntRequestId = 0L;
        this.googleIntRequestId = 0L;
        this.context = context;
        this.listenerRef = new WeakReference<>(listener);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.initialized = true;
    }

    /**
     * Matches requestId against every pending id and against lastStartTime. Fields still at 0 make
     * a requestId of 0 count as own.
     */
    public boolean isOwnRequest(long requestId) {
        return requestId == this.lastStartTime || requestId == this.urlRequestId || requestId == this.pingRequestId || requestId == this.googleRequestId || requestId == this.urlIntRequestId || requestId == this.googleIntRequestId;
    }

    /**
     * Routes a successful reply by the pending id it matches. Paths that send a follow-up request
     * return without signalling, so the thread keeps waiting for that reply; parse failures, blank
     * results and error responses signal the thread for another pass. Ids that match nothing are
     * ignored.
     */
    public void onRequestSuccess(long requestId, Object data) {
        FeedResponse fr;
        ServerResponse response;
        logDebug("ConnectionInitializator.RequestResultSuccess: " + requestId);
        if (requestId == this.pingRequestId) {
            // A ping is only sent to an address that was saved first, so the saved address, not
            // data, names the chosen server.
            onServerSelected(AppSettings.getServerAddress(this.context, this.prefs));
            return;
        }
        if (requestId == this.googleRequestId) {
            try {
                FeedResponse fr2 = FeedResponse.from(data);
                fr = fr2;
            } catch (IllegalArgumentException e) {
                // Debug builds pass the exception to the listener; other builds only log it.
                // Either way the message is reported and the thread is woken to retry.
                if (AppSettings.isDebugBuild()) {
                    this.listenerRef.get().onException(e);
                } else {
                    Logger.logException(e);
                }
                reportError(e.getMessage());
                this.initThread.signal();
                return;
            }
            // A blank feed title names no server, so this pass ends and the thread retries.
            if (StringUtils.isBlank(fr.feedTitle)) {
                this.initThread.signal();
                return;
            } else if (!fr.isError()) {
                try {
                    // The address taken from the feed title is pinged next; the ping reply
                    // decides.
                    checkServerAddress(NetworkManager.extractAddress(fr.feedTitle));
                    return;
                } catch (Exception e2) {
                    Logger.logException(e2);
                    this.initThread.signal();
                    return;
                }
            } else {
                response = fr;
            }
        } else {
            if (requestId == this.googleIntRequestId) {
                FeedResponse fr3 = null;
                try {
                    fr3 = FeedResponse.from(data);
                } catch (IllegalArgumentException e3) {
                    if (AppSettings.isDebugBuild()) {
                        this.listenerRef.get().onException(e3);
                    } else {
                        Logger.logException(e3);
                    }
                    reportError(e3.getMessage());
                    this.initThread.signal();
                    return;
                }
                if (StringUtils.isBlank(fr3.feedTitle)) {
                    this.initThread.signal();
                    return;
                } else {
                    // The address taken from the title, together with the server list setting,
                    // builds a second url. Its reply comes back under urlRequestId and is handled
                    // as a plain, non-encrypted url reply.
                    requestUrl(ApiUrls.getServerAddressByIdUrl(NetworkManager.extractAddress(fr3.feedTitle), AppSettings.getStringSetting(this.context, AppSettings.serverListKey, "")), false);
                    return;
                }
            } else if (requestId == this.urlRequestId) {
                api.response.ServerInfo srvInfo = null;
                try {
                    // For a secure route, data is an HttpRequest whose body is decrypted with the
                    // key and iv from AppSettings; otherwise data is parsed as it is.
                    srvInfo = api.response.ServerInfo.fromObject(this.urlRequestSecure ? AesCipher.getInstance().decrypt(((HttpRequest) data).getBody(), AppSettings.aesKey, AppSettings.aesIv) : data);
                } catch (IllegalArgumentException e4) {
                    if (AppSettings.isDebugBuild()) {
                        this.listenerRef.get().onException(e4);
                    } else {
                        Logger.logException(e4);
                    }
                    reportError(e4.getMessage());
                    this.initThread.signal();
                    return;
                } catch (Exception e5) {
                    if (AppSettings.isDebugBuild()) {
                        this.listenerRef.get().onException(e5);
                    } else {
                        Logger.logException(e5);
                    }
                    reportError(e5.getMessage());
                    this.initThread.signal();
                    return;
                }
                if (!srvInfo.isError()) {
                    try {
                        checkServerAddress(srvInfo.getServer());
                        return;
                    } catch (Exception e6) {
                        Logger.logException(e6);
                        this.initThread.signal();
                        return;
                    }
                } else {
                    response = srvInfo;
                }
            } else if (requestId != this.urlIntRequestId) {
                return;
            } else {
                api.response.ServerInfo si;
                try {
                    si = api.response.ServerInfo.fromObject(data);
                } catch (IllegalArgumentException e7) {
                    if (AppSettings.isDebugBuild()) {
                        this.listenerRef.get().onException(e7);
                    } else {
                        Logger.logException(e7);
                    }
                    reportError(e7.getMessage());
                    this.initThread.signal();
                    return;
                }
                if (!si.isError()) {
                    // As with google-int, the server value feeds the by-id url, and the address to
                    // ping comes from that second request.
                    requestUrl(ApiUrls.getServerAddressByIdUrl(si.getServer(), AppSettings.getStringSetting(this.context, AppSettings.serverListKey, "")), false);
                    return;
                }
                response = si;
            }
        }
        // Only error responses reach this point: their message becomes the status text before the
        // retry.
        notifyStatus(response.getMessage());
        this.initThread.signal();
    }

    /**
     * Every error is shown as status text cut to 50 characters, but only errors for a pending id
     * wake the thread. A failed ping also clears the saved address, so a later run does not ping
     * it first.
     */
    public void onRequestError(long requestId, String errorText, Object data) {
        if (AppSettings.isDebugBuild()) {
            Logger.warn("ASS: " + errorText);
        }
        if (AppSettings.isDebugBuild()) {
            this.listenerRef.get().onErrorMessage(errorText);
        } else {
            Logger.error(errorText);
        }
        this.listenerRef.get().onConnectionStatusChanged(StringUtils.truncateTo(errorText, 50));
        if (requestId == this.urlRequestId || requestId == this.googleRequestId || requestId == this.pingRequestId || requestId == this.urlIntRequestId || requestId == this.googleIntRequestId) {
            try {
                logDebug("ConnectionInitializator.RequestResultError: " + requestId);
                if (requestId == this.pingRequestId) {
                    AppSettings.clearServerAddress(this.context, this.prefs);
                }
            } finally {
                this.initThread.signal();
            }
        }
    }

    /**
     * Replaces any running thread: interrupting it makes its wait or sleep throw
     * InterruptedException, which ends its loop. Signalling before start leaves wakeUp set, so the
     * first pass runs at once without the 3-second pause.
     */
    public void startInit() {
        InitThread initThread = this.initThread;
        if (initThread != null) {
            initThread.interrupt();
            this.initThread = null;
        }
        this.initThread = new InitThread("Server connection initialization");
        this.initThread.signal();
        this.initThread.start();
    }

    /**
     * Clears the shared instance before stopping, so later getInstance calls get a new object even
     * while the old thread winds down.
     */
    public void stop() {
        instance = null;
        cancelInit();
    }

    /**
     * Loop flag for InitThread: run sets it, while cancelInit and the failure paths of
     * connectToServer clear it. The thread exits at its next wake once it is false.
     */
    boolean running = false;

    void performInit() {
        // Marks the attempt start in settings and keeps the time; isOwnRequest also compares ids
        // with lastStartTime.
        AppSettings.markConnectionStart(this.context, this.prefs);
        this.lastStartTime = System.currentTimeMillis();
        connectToServer();
    }

    private void connectToServer() {
        try {
            notifyStatus(this.context.getString(app.resources.StringResources.connecting_to_server_get_server_address));
            // Drop requests still pending from the previous attempt.
            if (this.urlRequestId != 0) {
                NetworkManager.getInstance().cancelRequest(this.urlRequestId);
                this.urlRequestId = 0L;
                this.urlRequestSecure = false;
            }
            if (this.googleRequestId != 0) {
                NetworkManager.getInstance().cancelRequest(this.googleRequestId);
                this.googleRequestId = 0L;
            }
            if (this.pingRequestId != 0) {
                NetworkManager.getInstance().cancelRequest(this.pingRequestId);
                this.pingRequestId = 0L;
            }
            if (this.urlIntRequestId != 0) {
                NetworkManager.getInstance().cancelRequest(this.urlIntRequestId);
                this.urlIntRequestId = 0L;
            }
            if (this.googleIntRequestId != 0) {
                NetworkManager.getInstance().cancelRequest(this.googleIntRequestId);
                this.googleIntRequestId = 0L;
            }
            // Without a network no request is sent and no reply would wake the loop, so discovery
            // stops until startInit is called again.
            if (!NetworkManager.isNetworkAvailable(this.context)) {
                this.listenerRef.get().onWarning(this.context.getString(app.resources.StringResources.error_no_connection));
                cancelInit();
                this.running = false;
                return;
            }
            // The last active address is tried once per run, before any route.
            if (!this.pingSent) {
                String lastAddress = AppSettings.getServerAddress(this.context, this.prefs);
                if (!StringUtils.isBlank(lastAddress)) {
                    this.pingRequestId = IdGenerator.nextLongId();
                    Logger.log(this.context, "ConnectionInitializator. Отправляем ping-запрос по последнему активному адресу сервера: " + lastAddress + "(idRequest=" + this.pingRequestId + ")");
                    MaximaServiceBridge.getInstance().ping(this.pingRequestId, lastAddress);
                    this.pingSent = true;
                    return;
                }
            }
            ServerRoute route = AppSettings.getFirstServerRoute(this.context, this.prefs);
            // Without any configured route, discovery stops and the listener gets the no-servers
            // message through onServerChosen.
            if (route == null) {
                this.listenerRef.get().onServerChosen(this.context.getString(app.resources.StringResources.error_no_initial_servers));
                cancelInit();
                this.running = false;
                return;
            }
            // Route types: 0 url, 1 Google, 2 direct address, 10 url-int, 11 google-int.
            int i = route.type;
            if (i == 0) {
                notifyStatus(this.context.getString(app.resources.StringResources.connecting_to_server_request_server_address));
                Logger.log(this.context, "ConnectionInitializator. Отправляем запрос на  (url): " + route.address);
                // Url routes go through requestUrl so the secure flag is recorded with the id.
                requestUrl(route.address, route.secure);
            } else if (i == 1) {
                this.googleRequestId = IdGenerator.nextLongId();
                Logger.log(this.context, "ConnectionInitializator. Отправляем запрос на  (Google): " + this.googleRequestId);
                MaximaServiceBridge.getInstance().fetchUrlEncoded(this.googleRequestId, route.address);
            } else if (i == 2) {
                this.pingRequestId = IdGenerator.nextLongId();
                Logger.log(this.context, "ConnectionInitializator. Отправляем ping-запрос по direct-адресу сервера: " + route.address + "(idRequest=" + this.pingRequestId + ")");
                // The address is saved before the ping because a successful ping selects whatever
                // address is saved.
                AppSettings.saveServerAddress(this.context, this.prefs, route.address);
                MaximaServiceBridge.getInstance().ping(this.pingRequestId, route.address);
            } else if (i == 10) {
                notifyStatus(this.context.getString(app.resources.StringResources.connecting_to_server_request_server_address));
                // The url-int reply comes back under urlIntRequestId and leads to a second url
                // request built from its server value.
                this.urlIntRequestId = IdGenerator.nextLongId();
                Logger.log(this.context, "ConnectionInitializator. Отправляем запрос на  (url-int): " + this.urlIntRequestId);
                MaximaServiceBridge.getInstance().fetchUrl(this.urlIntRequestId, route.address);
            } else if (i == 11) {
                this.googleIntRequestId = IdGenerator.nextLongId();
                Logger.log(this.context, "ConnectionInitializator. Отправляем запрос на  (google-int): " + this.googleIntRequestId);
                MaximaServiceBridge.getInstance().fetchUrlEncoded(this.googleIntRequestId, route.address);
            }
        } catch (Exception be) {
            try {
                if (AppSettings.isDebugBuild()) {
                    this.listenerRef.get().onErrorMessage(String.format(this.context.getString(app.resources.StringResources.error_message__open_servers_list), be.getMessage()));
                } else {
                    Logger.error(String.format(this.context.getString(app.resources.StringResources.error_message__open_servers_list), be.getMessage()), be);
                }
                // Nothing was sent, so no reply would wake the loop: discovery stops, as without routes.
                cancelInit();
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Saves the address before pinging so that onRequestSuccess selects it when the ping succeeds;
     * a failed ping clears it again in onRequestError.
     */
    private void checkServerAddress(String address) {
        this.pingRequestId = IdGenerator.nextLongId();
        Logger.log(this.context, "ConnectionInitializator. Проверяем адрес сервера: " + address);
        AppSettings.saveServerAddress(this.context, this.prefs, address);
        MaximaServiceBridge.getInstance().ping(this.pingRequestId, address);
    }

    /**
     * Overwrites urlRequestId, so only the reply to the latest url request is handled.
     */
    private void requestUrl(String url, boolean secure) {
        this.urlRequestId = IdGenerator.nextLongId();
        this.urlRequestSecure = secure;
        MaximaServiceBridge.getInstance().fetchUrl(this.urlRequestId, url);
    }

    /**
     * Stops the loop first, then stores the address, makes it the current server key, clears the
     * NetworkManager cache and reports the connection.
     */
    private void onServerSelected(String address) {
        cancelInit();
        AppSettings.saveServerAddress(this.context, this.prefs, address);
        AppSettings.serverKey = address;
        NetworkManager.getInstance().clearCache();
        markConnected();
    }

    private void markConnected() {
        this.connected = true;
        this.listenerRef.get().onConnected();
    }

    /**
     * Clears running before signalling, so the woken thread sees false and exits instead of
     * starting another pass.
     */
    private void cancelInit() {
        this.running = false;
        this.initThread.signal();
    }

    private void reportError(String errorMsg) {
        this.listenerRef.get().onInfo(errorMsg);
    }

    /**
     * Logs only when the boolean resource BoolRes.isd is true.
     */
    private void logDebug(String message) {
        if (this.context.getResources().getBoolean(BoolRes.isd)) {
            Logger.debug(message);
        }
    }

    private void notifyStatus(String status) {
        this.listenerRef.get().onConnectionStatusChanged(status);
    }

    /**
     * Waits on a private lock together with a wakeUp flag, so a signal sent while nobody waits is
     * kept and the next wait is skipped.
     */
    class InitThread extends Thread {
        Object lock = new Object();
        boolean wakeUp = false;

        public InitThread(String name) {
            super(name);
        }

        public void signal() {
            synchronized (this.lock) {
                this.wakeUp = true;
                this.lock.notify();
            }
        }

        @Override
        public void run() {
            try {
                // A fresh lock for each run; wakeUp is not reset here, so a signal sent before
                // start still counts.
                this.lock = new Object();
                ConnectionInitializer.this.running = true;
                ConnectionInitializer.this.connected = false;
                NetworkClient.restart();
                ConnectionInitializer.this.lastStartTime = System.currentTimeMillis();
                ConnectionInitializer.this.pingSent = false;
                if (ConnectionInitializer.this.running) {
                    do {
                        try {
                            synchronized (this.lock) {
                                // With no pending signal the thread waits, then pauses 3 seconds
                                // while still holding the lock before retrying; a pending signal
                                // skips both.
                                if (!this.wakeUp) {
                                    this.lock.wait();
                                    Thread.sleep(3000L);
                                }
                                // Consumes the signal so the following pass waits again.
                                this.wakeUp = false;
                            }
                        } catch (InterruptedException e) {
                            return; // startInit interrupts a thread it has replaced
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        if (ConnectionInitializer.this.running) {
                            ConnectionInitializer.this.performInit();
                            continue;
                        } else {
                            return;
                        }
                    } while (ConnectionInitializer.this.running);
                }
            } catch (Exception e2) {
                Logger.logException(e2);
            }
        }
    }
}
