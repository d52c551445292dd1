package app.order2;

import app.order.CreateOrderFlow;
import app.screens.ScreenManager;
import app.taxi.AppSettings;
import app.taxi.Place;
import app.connection.ServerInfo;
import app.geo.GeoPoint2;
import ru.calbeto.maximaclient.service.MaximaServiceBridge;

import java.util.Vector;

public class Session {
    static volatile Session INSTANCE;
    public int revision = 0;
    public int state;
    Vector listeners = new Vector();
    Listener listener;
    GeoPoint2 location;
    private ServerInfo activeServer;

    private Session() {
        location = GeoPoint2.EMPTY;
    }

    /**
     * Lazily created once; synchronized so concurrent first calls share one instance.
     */
    public synchronized static Session getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new Session();
        }
        return INSTANCE;
    }

    public ServerInfo resolveServer() {
        // In auction mode the server is looked up by the pricing point of an open CreateOrderFlow
        // screen, and null is returned when there is no screen, place or point. Otherwise the
        // stored current server is returned.
        if (AppSettings.multiServer) {
            CreateOrderFlow flow = (CreateOrderFlow) ScreenManager.getInstance().findScreen(CreateOrderFlow.class);
            if (flow != null) {
                Place place = flow.lastPricingStamp();
                if (place != null && !GeoPoint2.isEmpty(place.getPoint())) {
                    return MaximaServiceBridge.getInstance().findServerByCoords(place.getPoint());
                }
            }
            return null;
        }
        return AppSettings.getCurrentServer();
    }

    /**
     * Holds a single listener; a new call replaces the previous one.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Clears any active server. A listener must be set before this or setActiveServer is called, or
     * both throw NullPointerException.
     */
    public void setLocation(GeoPoint2 location) {
        this.location = location;
        if (activeServer != null) {
            activeServer = null;
        }
        listener.onSessionLocationChanged(location);
    }

    /** The server the order being built goes to. */
    public ServerInfo getServer() {
        return resolveServer();
    }

    public void setServer(ServerInfo item) {
        setActiveServer(item);
    }

    public void setActiveServer(ServerInfo item) {
        activeServer = item;
        listener.onServerChanged(item);
    }

    public interface Listener {
        void onSessionLocationChanged(GeoPoint2 location);

        void onServerChanged(ServerInfo item);
    }
}
