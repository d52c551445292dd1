/*
 * Robolectric tests of NfcUtils. In the first, the NFC hardware and the system feature are present
 * but the adapter is switched off, and NFC counts as available but not enabled. In the second,
 * opening the NFC settings starts the system's NFC settings screen for a result, with the caller's
 * request code.
 */
package ru.tinkoff.core.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class NfcUtilsTest {

    @Test
    public void nfcSwitchedOffIsAvailableButNotEnabled() {
        Application app = RuntimeEnvironment.getApplication();
        // Both the shadow hardware flag and the package manager feature are set, so only the
        // adapter's disabled state separates the two checks below.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(false);

        assertTrue(NfcUtils.isNfcAvailable(app));
        assertFalse(NfcUtils.isNfcEnabled(app));
    }

    @Test
    public void opensTheNfcSettingsForAResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NfcUtils.openNfcSettingsForResult(activity, 7);

        // The started intent is taken from the shadow's queue, so this is the one launched by the
        // call above, still carrying request code 7.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NFC_SETTINGS, started.intent.getAction());
        assertEquals(7, started.requestCode);
    }
}
