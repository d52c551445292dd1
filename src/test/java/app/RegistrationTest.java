/*
 * Drives the whole phone registration flow through a running app held by AppHarness, the way a
 * user would, and checks the screens and client state it leaves behind. Each test launches the
 * app, waits for the map screen and for AppSettings to report the network ready, and only then
 * opens the registration screen. From there, control passes from PhoneRegisterFragment to
 * CodeInputFragment, then PromoInputFragment, and back to AddressMapFragment. The harness's test
 * server supplies the SMS code that was issued for a number. Error paths are read from the latest
 * dialog or toast.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.fragments.AddressMapFragment;
import app.fragments.CodeInputFragment;
import app.fragments.PhoneRegisterFragment;
import app.fragments.PromoInputFragment;
import app.resources.ViewIds;
import app.taxi.AppSettings;
import app.taxi.ClientSession;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A new client registers by phone from the drawer and comes back to the new-order map. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * Set at the start of each test and stopped in tearDown, so every test must assign it before
     * doing anything else.
     */
    private AppHarness harness;

    @After
    public void tearDown() {
        // Stops the launched app after each test so the next test starts from a fresh launch.
        harness.stop();
    }

    @Test
    public void phoneCodeAndRegisteredClientOnTheMap() throws Exception {
        harness = new AppHarness().launch();
        harness.waitForFragment(AddressMapFragment.class);
        // Registration needs the server, so the test blocks until AppSettings reports that the
        // network is ready before touching the drawer.
        harness.waitFor("the server found", AppSettings::isNetworkReady);
        // An unregistered client sees the register entry in the drawer; the last assertion of the
        // test checks that it is gone afterwards.
        assertEquals(View.VISIBLE, harness.activity.findViewById(ViewIds.btnDrawerRegister).getVisibility());
        PhoneRegisterFragment phone = harness.openRegistration();
        EditText number = phone.getView().findViewById(ViewIds.etActivationCode);
        number.setText("9161234567");
        // Ten typed digits are grouped as (XXX) XXX-XX-XX while they are entered.
        assertEquals("(916) 123-45-67", number.getText().toString());
        // Index 9 of "(916) 123-45-67" is the first dash. The remaining digits 916124567 are
        // regrouped, leaving one digit in the last group.
        number.getText().delete(9, 10); // the dash after 123 takes the digit before it
        assertEquals("(916) 124-56-7", number.getText().toString());
        // The deletion left nine digits, so the full number is typed again before submitting.
        number.setText("9161234567");
        ((EditText) phone.getView().findViewById(ViewIds.etActivationName)).setText("Иван");
        phone.getView().findViewById(ViewIds.btnReady).performClick();
        CodeInputFragment code = harness.waitForFragment(CodeInputFragment.class);
        // The code screen shows the number in full international form, with +7 put before the ten
        // typed digits.
        assertTrue(AppHarness.text(code.getView()).contains("+79161234567"));
        // Reads the code the test server issued for that number; a null result would mean no code
        // was requested.
        String sms = harness.server.activationCode("+79161234567");
        assertNotNull(sms);
        ((EditText) code.getView().findViewById(ViewIds.etActivationCode)).setText(sms);
        code.getView().findViewById(ViewIds.confirm).performClick();
        PromoInputFragment promo = harness.waitForFragment(PromoInputFragment.class);
        promo.getView().findViewById(ViewIds.confirm).performClick(); // "skip"
        harness.waitForFragment(AddressMapFragment.class);
        // After the promo step is skipped, the session counts as registered, and the drawer shows
        // the phone, the name and no register button.
        assertTrue(ClientSession.getInstance().isRegistered());
        assertEquals("+79161234567", ((TextView) harness.activity.findViewById(ViewIds.tvDrawerContactPhone)).getText().toString());
        assertTrue(((TextView) harness.activity.findViewById(ViewIds.tvDrawerContactFIO)).getText().toString().startsWith("Иван"));
        assertEquals(View.GONE, harness.activity.findViewById(ViewIds.btnDrawerRegister).getVisibility());
    }

    @Test
    public void emptyPhoneAndWrongCodeShowTheCodesMessages() throws Exception {
        // Covers the validation dialogs and the failed-code path, and checks that the screen does
        // not change on any of them.
        harness = new AppHarness().launch();
        harness.waitForFragment(AddressMapFragment.class);
        harness.waitFor("the server found", AppSettings::isNetworkReady);
        PhoneRegisterFragment phone = harness.openRegistration();
        phone.getView().findViewById(ViewIds.btnReady).performClick();
        // The dialog is shown on the main thread, so the harness runs briefly before the message
        // is read.
        harness.idle(100);
        assertEquals("Введите номер телефона", dialogMessage());
        // A missing number keeps the same phone fragment instance on screen.
        assertTrue(phone == harness.fragment());

        ((EditText) phone.getView().findViewById(ViewIds.etActivationCode)).setText("9161234567");
        // No name is entered here; a number alone is enough to reach the code screen.
        phone.getView().findViewById(ViewIds.btnReady).performClick();
        CodeInputFragment code = harness.waitForFragment(CodeInputFragment.class);
        // Confirming an empty code is refused locally with its own dialog message.
        code.getView().findViewById(ViewIds.confirm).performClick();
        harness.idle(100);
        assertEquals("Введите код из СМС", dialogMessage());
        ((EditText) code.getView().findViewById(ViewIds.etActivationCode)).setText("99999");
        code.getView().findViewById(ViewIds.confirm).performClick();
        harness.waitFor("the wrong-code message", () -> "Неверный код активации".equals(dialogMessage()));
        // A wrong code keeps the same code screen, and the client stays unregistered.
        assertTrue(code == harness.fragment());
        assertTrue(!ClientSession.getInstance().isRegistered());

        // "request again": a new code to the phone the server confirmed, told once by a toast
        code.getView().findViewById(ViewIds.textRequestAgain).performClick();
        // The toast is posted after the server answers, so the test waits for it rather than
        // checking at once.
        harness.waitFor("the code-repeated toast", () -> "Код отправлен повторно".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Returns null when no dialog has been shown or the latest one is no longer showing. Otherwise
     * it returns the text of the android.R.id.message view, where the platform alert dialog puts
     * its message.
     */
    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }
}
