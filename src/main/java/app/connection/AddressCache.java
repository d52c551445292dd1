package app.connection;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Vector;

import api.response.TripSettingsResponse;
import app.events.AppEvent;
import app.geo.GeoPoint2;
import app.location.GeoUtils;
import app.network.IdGenerator;
import app.order2.OrderIdent;
import app.taxi.AppSettings;
import util.StringUtils;

/**
 * The region servers known to the app (ServerInfo), one per pair of ids (orgId, dispatcherId). It is
 * filled from ConnectionsDatabase at start and written back from getAll() when the service ends.
 * With a single server (AppSettings.multiServer off) every lookup answers the server in use.
 */
public class AddressCache {
    static final String savedRegionPref = "saved_id_org";
    static final String savedCityPref = "saved_id_disp";

    static AddressCache instance;

    final Vector servers = new Vector();
    /** Pairs of ids (route id 0) whose server is being asked for. */
    final Vector pending = new Vector();
    Listener listener;

    public interface Listener {
        /** A server was added for its region. */
        void onServerActivated(ServerInfo server);

        /** An event for the screens, e.g. a region server that could not be found. */
        void onAppEvent(AppEvent event);
    }

    public static synchronized AddressCache getInstance() {
        if (instance == null) {
            instance = new AddressCache();
        }
        return instance;
    }

    public synchronized void init(Context context, Vector connections) {
        servers.clear();
        servers.addAll(connections);
    }

    /** A copy of the list, to be stored. */
    public synchronized Vector getAll() {
        return new Vector(servers);
    }

    /**
     * The server of an order's region. When it is not known and a listener is given, the server in
     * use is asked for it (get_by_id); the listener hears of it through onServerActivated once it
     * is added, or gets the server's error text as an AppEvent(9).
     */
    public synchronized ServerInfo findServer(OrderIdent ident, Listener listener) {
        if (!AppSettings.multiServer) {
            return AppSettings.getCurrentServer();
        }
        if (ident == null) {
            return null;
        }
        if (listener != null) {
            this.listener = listener;
        }
        ServerInfo server = find(ident.originId, ident.destinationId);
        if (server == null && listener != null) {
            request(ident.originId, ident.destinationId);
        }
        return server;
    }

    /** The nearest server whose area holds the point. */
    public synchronized ServerInfo lookup(GeoPoint2 point) {
        if (!AppSettings.multiServer) {
            return AppSettings.getCurrentServer();
        }
        ServerInfo best = null;
        double bestDistance = 0;
        for (int i = 0; i < servers.size(); i++) {
            ServerInfo server = (ServerInfo) servers.elementAt(i);
            if (StringUtils.isBlank(server.address) || !server.isCloserThan(point)) {
                continue;
            }
            double distance = GeoPoint2.isEmpty(server.getCoords()) ? Double.MAX_VALUE : GeoUtils.distanceBetween(server.getCoords(), point);
            if (best == null || distance < bestDistance) {
                best = server;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * A server due for a check (isExpired), one that the given pairs of ids (route id 0) use
     * first; null when none is due.
     */
    public synchronized ServerInfo findByIdents(Vector idents) {
        ServerInfo due = null;
        for (int i = 0; i < servers.size(); i++) {
            ServerInfo server = (ServerInfo) servers.elementAt(i);
            if (!server.isExpired()) {
                continue;
            }
            if (idents.contains(new OrderIdent(server.orgId, server.dispatcherId, 0))) {
                return server;
            }
            if (due == null) {
                due = server;
            }
        }
        return due;
    }

    /**
     * The server with these ids; when there is none, one at address (null: the server in use) is
     * added for them. A listener given here hears of the servers added later.
     */
    public synchronized ServerInfo findOrCreate(String address, int regionId, int cityId, Listener listener) {
        if (listener != null) {
            this.listener = listener;
        }
        ServerInfo server = find(regionId, cityId);
        if (server == null) {
            String title = address == null ? AppSettings.serverKey : address;
            if (StringUtils.isBlank(title)) {
                return null;
            }
            server = new ServerInfo(regionId, cityId, title, GeoPoint2.EMPTY, 0, System.currentTimeMillis(), 0.0);
            servers.add(server);
        }
        return server;
    }

    /** Adds the server, replacing the one with the same ids, and tells the listener. */
    public void addServer(ServerInfo server) {
        Listener current;
        synchronized (this) {
            remove(server.orgId, server.dispatcherId);
            servers.add(server);
            current = listener;
        }
        if (current != null) {
            current.onServerActivated(server);
        }
    }

    public synchronized void remove(int regionId, int cityId) {
        ServerInfo server = find(regionId, cityId);
        if (server != null) {
            servers.remove(server);
        }
    }

    public synchronized void removeServer(ServerInfo server) {
        servers.remove(server);
    }

    public synchronized void clearCache() {
        servers.clear();
    }

    /** The server answered: its data counts as fresh again. */
    public void markActive(ServerInfo server) {
        server.touch();
    }

    /** Keeps the ids of the server (none: removes them), for loadSaved. */
    public void persist(SharedPreferences prefs, ServerInfo server) {
        if (server == null) {
            prefs.edit().remove(savedRegionPref).remove(savedCityPref).commit();
        } else {
            prefs.edit().putInt(savedRegionPref, server.orgId).putInt(savedCityPref, server.dispatcherId).commit();
        }
    }

    /** The ids kept by persist (route id 0), or null. */
    public OrderIdent loadSaved(SharedPreferences prefs) {
        if (!prefs.contains(savedRegionPref)) {
            return null;
        }
        return new OrderIdent(prefs.getInt(savedRegionPref, 0), prefs.getInt(savedCityPref, 0), 0);
    }

    private ServerInfo find(int regionId, int cityId) {
        for (int i = 0; i < servers.size(); i++) {
            ServerInfo server = (ServerInfo) servers.elementAt(i);
            if (server.orgId == regionId && server.dispatcherId == cityId) {
                return server;
            }
        }
        return null;
    }

    /** Asks the server in use for the region server of these ids, once at a time. */
    private void request(final int regionId, final int cityId) {
        final OrderIdent pair = new OrderIdent(regionId, cityId, 0);
        if (pending.contains(pair) || StringUtils.isBlank(AppSettings.serverKey)) {
            return;
        }
        pending.add(pair);
        ServerRequests.getInstance().requestServerById(IdGenerator.nextLongId(), AppSettings.serverKey, regionId, cityId, new RequestCallback() {
            @Override
            public void onRequestResult(long requestId, Object result) {
                pending.remove(pair);
                TripSettingsResponse response = TripSettingsResponse.from(result);
                if (response.isError()) {
                    report(response.getMessage());
                } else if (response.originId != 0 && response.destinationId != 0) {
                    ServerInfo server = new ServerInfo(response.originId, response.destinationId, response.address,
                            response.location, response.radius, System.currentTimeMillis(), response.bonusFactor);
                    server.setAddressSearchMode(response.addressSearchMode);
                    server.setAboutUrl(response.aboutUrl);
                    server.setBecomeDriverUrl(response.becomeDriverUrl);
                    addServer(server);
                }
            }

            @Override
            public void onRequestFailed(long requestId, String error, Object data) {
                pending.remove(pair);
                report(error);
            }
        });
    }

    private void report(String message) {
        Listener current = listener;
        if (current != null) {
            current.onAppEvent(new AppEvent(9, message));
        }
    }
}
