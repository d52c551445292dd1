package app.connection;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network helpers for the connection start: the server API, the state of the network and of the
 * GPS provider, server addresses and the driver photo file names.
 */
public final class NetworkManager {
    private NetworkManager() {
    }

    public static ServerApi getInstance() {
        return ServerRequests.getInstance();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isProviderEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The host[:port] of a server address given as a URL or a plain address, e.g.
     * "http://host:8080/path" gives "host:8080".
     */
    public static String extractAddress(String address) {
        String s = address.trim();
        int scheme = s.indexOf("://");
        if (scheme >= 0) {
            s = s.substring(scheme + 3);
        }
        int slash = s.indexOf('/');
        return slash >= 0 ? s.substring(0, slash) : s;
    }

    /**
     * The file name under which a driver photo is stored (saved as JPEG).
     */
    public static String photoFileName(String name) {
        return name + ".jpg";
    }
}
