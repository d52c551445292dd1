/*
 * Checks the two ways a call reaches the user: a dispatcher callback from the drawer, and calling
 * the driver of an active order. start() sets the server's call_to_driver_mode before launch: with
 * 1 the app dials the driver at once, and with 2 the server answers first and the client confirms
 * before dialling. dialog(), yes() and waitForDial() read and answer the latest dialog and watch
 * for the dialler intent.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import app.fragments.ActiveOrderFragment;
import app.resources.ViewIds;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The dispatcher's callback from the drawer and calling the driver of the active order. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    private AppHarness harness;

    @After
    public void tearDown() {
        harness.stop();
    }

    private void start(int callToDriverMode) throws Exception {
        harness = new AppHarness();
        harness.server.configure("active_order_refresh", 1);
        harness.server.configure("call_to_driver_mode", callToDriverMode);
        harness.launch().registerClient("9161234567");
    }

    /** The order's car is on its way; the driver's screen offers the call. */
    private View driverScreen() {
        harness.server.assignCar(harness.createOrder());
        View screen = harness.waitForFragment(ActiveOrderFragment.class).getView();
        // The call button shows only once a car is assigned.
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.call).getVisibility());
        return screen;
    }

    private String dialog() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return AppHarness.text(d.getWindow().getDecorView());
    }

    private void waitForDial(String phone) {
        harness.waitFor("the dialler", () -> {
            // Each getNextStartedActivity call removes one activity from the queue, so activities
            // started earlier are passed over until the dial intent for this phone appears.
            Intent dial = shadowOf(harness.app).getNextStartedActivity();
            return dial != null && Intent.ACTION_DIAL.equals(dial.getAction()) && ("tel:" + phone).equals(dial.getDataString());
        });
    }

    private void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        harness.idle(100);
    }

    @Test
    public void theDispatcherCallsBackAndTheDriverIsDialled() throws Exception {
        start(1);
        harness.activity.findViewById(ViewIds.btnDrawerMakeCall).performClick();
        // The server records the client's ten digits in the +7 form.
        harness.waitFor("the callback request", () -> harness.server.callbackRequests().equals(List.of("+79161234567")));
        harness.waitFor("the dispatcher's answer", () -> dialog().contains("Ожидайте звонка диспетчера"));
        driverScreen().findViewById(ViewIds.call).performClick();
        waitForDial("+79160000011");
    }

    @Test
    public void whereTheServerConnectsTheCallTheClientConfirmsFirst() throws Exception {
        start(2);
        driverScreen().findViewById(ViewIds.call).performClick();
        harness.waitFor("the server's answer", () -> dialog().contains("Ожидайте, водитель вам перезвонит"));
        yes();
        waitForDial("+79160000011");
    }

    @Test
    public void aCallbackTheServerCannotTakeOffersToDialTheDispatcher() throws Exception {
        start(1);
        // With the server stopped, the callback request fails and the app offers to dial the
        // dispatcher instead.
        harness.server.stop();
        harness.activity.findViewById(ViewIds.btnDrawerMakeCall).performClick();
        harness.waitFor("the failure", () -> ShadowDialog.getLatestDialog() != null && dialog().contains("Позвонить диспетчеру?"));
        yes();
        waitForDial("+74950000000");
        // The failed request left no callback on the server.
        assertTrue(harness.server.callbackRequests().isEmpty());
    }
}
