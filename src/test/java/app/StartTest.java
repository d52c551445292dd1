/*
 * Launches the app as a launcher would and checks the first screen, which is the drawer plus the
 * map with the user's location mark and the address under the pin. A second test makes the test
 * server refuse the configuration request. It then counts how often the app asks for it, which
 * checks that the retries are bounded.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import app.fragments.AddressMapFragment;
import app.resources.ViewIds;
import app.taxi.AppSettings;
import androidx.drawerlayout.widget.DrawerLayout;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.mylocation.SimpleLocationOverlay;
import org.robolectric.RobolectricTestRunner;

/** The program starts as a launcher starts it and shows the new-order map screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppHarness harness;

    @After
    public void tearDown() {
        // Stops the launched app after each test.
        harness.stop();
    }

    @Test
    public void startShowsTheNewOrderMapWithTheAddressUnderThePin() throws Exception {
        harness = new AppHarness().launch();
        AddressMapFragment map = harness.waitForFragment(AddressMapFragment.class);
        assertTrue(AppSettings.isNetworkReady()); // service bound, server discovered
        assertTrue(harness.activity.findViewById(ViewIds.drawer_layout) instanceof DrawerLayout);
        assertNotNull(harness.activity.findViewById(ViewIds.map_item));
        // The map container holds the osmdroid MapView as its first child.
        MapView mapView = (MapView) ((ViewGroup) harness.activity.findViewById(ViewIds.map_item)).getChildAt(0);
        assertTrue(mapView.getOverlays().stream().anyMatch(o -> o instanceof SimpleLocationOverlay)); // the user's location mark
        // The address comes from a lookup that finishes after the map appears, so the test polls
        // until the expected place name shows up.
        harness.waitFor("the address under the pin", () ->
                AppHarness.text(map.getView()).contains("Красная площадь"));
    }

    @Test
    public void aConfigTheServerRefusesIsAskedAgainOnlyThreeTimes() throws Exception {
        harness = new AppHarness();
        // Refusal is set before launch, so even the first configuration request fails.
        harness.server.refuse("get_app", true);
        harness.launch().idle(1500);
        // Four calls are the first request plus three repeats; no fifth request follows within the
        // idle time.
        assertEquals(4, harness.server.calls("get_app"));
    }
}
