/*
 * Binds CustomTabsClient to a fake browser service that Robolectric returns for the Custom Tabs
 * bind intent. It checks the main flow: connect, open a session, and pass a likely URL together
 * with that session's callback. It also checks that browser navigation events reach the app
 * callback only after the main looper runs. A second test checks that the availability probe warms
 * the browser and then unbinds. Connection and event delivery both go through the main looper, so
 * each step idles it before asserting.
 */
package app.customtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomTabsClientTest {

    /**
     * Package name that the bind intent targets and that the fake service is registered under.
     */
    private static final String BROWSER = "org.example.browser";

    /** The browser's side: takes a session, warm-up and likely URLs. */
    static class BrowserService extends ICustomTabsService.Stub {
        /**
         * The callback from the last newSession; later calls are matched against it, and the test
         * uses it to send events back.
         */
        ICustomTabsCallback session;
        /**
         * -1 means warmup has not been called yet.
         */
        long warmedUp = -1;
        /**
         * Set only when mayLaunchUrl arrives with the same callback as the session, which proves
         * the client passes its own session callback.
         */
        Uri likelyUrl;

        @Override public boolean warmup(long flags) { warmedUp = flags; return true; }
        @Override public boolean newSession(ICustomTabsCallback cb) { session = cb; return true; }
        /**
         * Every operation after this one refuses with false, null or 0, so the tests exercise only
         * warmup, newSession and mayLaunchUrl.
         */
        @Override public boolean newSessionWithExtras(ICustomTabsCallback cb, Bundle extras) { return false; }
        @Override public boolean mayLaunchUrl(ICustomTabsCallback cb, Uri url, Bundle extras, List<Bundle> others) {
            likelyUrl = cb == session ? url : null;
            return true;
        }
        @Override public Bundle extraCommand(String name, Bundle args) { return null; }
        @Override public boolean updateVisuals(ICustomTabsCallback cb, Bundle bundle) { return false; }
        @Override public boolean requestPostMessageChannel(ICustomTabsCallback cb, Uri origin) { return false; }
        @Override public boolean requestPostMessageChannelWithExtras(ICustomTabsCallback cb, Uri origin, Bundle extras) { return false; }
        @Override public int postMessage(ICustomTabsCallback cb, String message, Bundle extras) { return 0; }
        @Override public boolean validateRelationship(ICustomTabsCallback cb, int relation, Uri origin, Bundle extras) { return false; }
        @Override public boolean receiveFile(ICustomTabsCallback cb, Uri uri, int purpose, Bundle extras) { return false; }
        @Override public boolean isEngagementSignalsApiAvailable(ICustomTabsCallback cb, Bundle extras) { return false; }
        @Override public boolean setEngagementSignalsCallback(ICustomTabsCallback cb, IBinder callback, Bundle extras) { return false; }
    }

    private final BrowserService browser = new BrowserService();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void registerBrowser() {
        // Robolectric matches this action and package when the client binds, and connects it to
        // the fake service in place of a real browser.
        Intent intent = new Intent("android.support.customtabs.action.CustomTabsService").setPackage(BROWSER);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(BROWSER, BROWSER + ".TabsService"), browser);
    }

    @Test
    public void bindsASessionAndRelaysBrowserEventsOnTheMainThread() throws Exception {
        // A one-element array lets the anonymous connection hand the client back to the test.
        final CustomTabsClient[] client = new CustomTabsClient[1];
        assertTrue(CustomTabsClient.bindCustomTabsService(app, BROWSER, new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient c) {
                client[0] = c;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }));
        // The connection callback is delivered on the main looper, so client[0] is still null
        // until it runs.
        shadowOf(Looper.getMainLooper()).idle();

        final List<Integer> events = new ArrayList<>();
        CustomTabsSession session = client[0].newSession(new CustomTabsCallback() {
            @Override public void onNavigationEvent(int navigationEvent, Bundle extras) { events.add(navigationEvent); }
            @Override public void onExtraCallback(String callbackName, Bundle args) { }
            @Override public void onPostMessage(String message, Bundle extras) { }
            @Override public void onMessageChannelReady(Bundle extras) { }
            @Override public void onRelationshipValidationResult(int relation, Uri origin, boolean result, Bundle extras) { }
        });
        assertNotNull(session);

        Uri url = Uri.parse("http://127.0.0.1/order");
        assertTrue(session.mayLaunchUrl(url, null, null));
        assertEquals(url, browser.likelyUrl);

        // Sends an event from the browser's side through the callback it was given.
        browser.session.onNavigationEvent(2, null);
        // The client posts callback events to the main thread, so nothing has arrived before the
        // looper runs.
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(2), events);
    }

    @Test
    public void availabilityCheckWarmsUpAndUnbinds() {
        // The probe binds, then warms up and unbinds once connected, all on the main looper.
        assertTrue(CustomTabsClient.checkServiceAvailable(app, BROWSER));
        shadowOf(Looper.getMainLooper()).idle();

        // Warmup was called with flags 0.
        assertEquals(0, browser.warmedUp);
        // Exactly one connection is unbound, which is the probe's own connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
