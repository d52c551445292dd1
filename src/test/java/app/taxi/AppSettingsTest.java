/*
 * Checks that AppSettings values written through one name are read back through the others. This
 * covers the saved server address and the server in use, the geocoder URL rewrite, the rotating
 * list of server routes, and the location and token kept in default shared preferences.
 * AppSettings holds static state that outlives each test, so the fields written here are reset
 * after every test.
 */
package app.taxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.connection.ServerInfo;
import app.connection.ServerRoute;
import app.geo.GeoPoint2;

/** Settings written under one name are read back under the names their readers use. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    /**
     * Robolectric's application context.
     */
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * These are the default preferences for the context; the tests also read keys in them
     * directly.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @After
    public void reset() {
        // Static fields keep their values between tests in the same run, so the routes, the key
        // and the host are cleared after each test.
        AppSettings.serverRoutes.clear();
        AppSettings.serverKey = "";
        AppSettings.geocoderHost = null;
    }

    @Test
    public void discoveredServerIsReadUnderEveryName() {
        // discovery: the address is saved before its ping, then becomes the server in use
        AppSettings.saveServerAddress(context, prefs, "127.0.0.1:8080");
        assertEquals("127.0.0.1:8080", AppSettings.getServerAddress(context, prefs));
        // Saving an address does not make it the server in use; the current server stays null
        // until serverKey is set.
        assertNull(AppSettings.getCurrentServer());
        AppSettings.serverKey = "127.0.0.1:8080";
        // These ids appear in the selected server as orgId and dispatcherId.
        AppSettings.originId = 3;
        AppSettings.destinationId = 7;

        assertEquals("127.0.0.1:8080", AppSettings.getServerAddress());
        ServerInfo server = AppSettings.getSelectedServer();
        assertEquals("127.0.0.1:8080", server.address);
        assertEquals(3, server.orgId);
        assertEquals(7, server.dispatcherId);

        // a failed ping forgets the stored address
        AppSettings.clearServerAddress(context, prefs);
        // After a clear, the stored address reads back as an empty string, not null.
        assertEquals("", AppSettings.getServerAddress(context, prefs));

        // geocoder URLs go to the configured host, taxi server URLs stay
        AppSettings.geocoderHost = "127.0.0.1:8081";
        // Only the scheme and host are replaced; the path and query stay as they were.
        assertEquals("http://127.0.0.1:8081/1.x/?geocode=a", AppSettings.geocoderUrl("http://geocode.example/1.x/?geocode=a"));
        assertEquals("http://10.0.0.1/clientapi_2/find_address?addr=a",
                AppSettings.geocoderUrl("http://10.0.0.1/clientapi_2/find_address?addr=a"));
    }

    @Test
    public void activeRouteAdvancesAndWraps() {
        // With no routes there is no first route.
        assertNull(AppSettings.getFirstServerRoute(context, prefs));
        AppSettings.serverRoutes.add(new ServerRoute(2, "127.0.0.1:8080", false));
        AppSettings.serverRoutes.add(new ServerRoute(2, "127.0.0.1:8082", false));

        assertEquals("127.0.0.1:8080", AppSettings.getFirstServerRoute(context, prefs).address);
        assertEquals("127.0.0.1:8080", AppSettings.getActiveRoute(context, prefs).address);
        // Each advance moves to the next route in list order.
        AppSettings.advanceServerIndex(context, prefs);
        assertEquals("127.0.0.1:8082", AppSettings.getActiveRoute(context, prefs).address);
        AppSettings.advanceServerIndex(context, prefs);
        // Two advances over two routes bring the stored index back to 0.
        assertEquals(0, prefs.getInt("active_server_index", -1));
        // the server-id setting is one key under both names
        prefs.edit().putString(AppSettings.serverListKey, "42").commit();
        // Both key names refer to the same preference, so a value written under one is read under
        // the other.
        assertEquals("42", AppSettings.getStringSetting(context, AppSettings.serverAddressKey, ""));
    }

    @Test
    public void locationAndTokenSurviveARestart() {
        // Null before any location has been saved.
        assertNull(AppSettings.loadMapCenter(context));
        AppSettings.saveLastLocation(context, new GeoPoint2(55.75, 37.61));
        // Zeroed so that the next check proves loadSettings read the value back from storage.
        AppSettings.lastLatitude = 0;
        AppSettings.loadSettings(context);
        assertEquals(55.75, AppSettings.lastLatitude, 0.0);
        assertEquals(37.61, AppSettings.lastLongitude, 0.0);
        IGeoPoint center = AppSettings.loadMapCenter(context);
        assertEquals(55.75, center.getLatitude(), 0.0);

        // written by the push service under one name, read by the service as "device_token"
        AppSettings.saveToken(context, "t1");
        // The token is stored under "device_token" in the default preferences.
        assertEquals("t1", prefs.getString("device_token", ""));
    }
}
