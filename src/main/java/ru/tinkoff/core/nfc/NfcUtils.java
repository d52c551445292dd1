/*
 * Static helpers that report whether the device has an NFC adapter and whether it is switched on,
 * and that open the system NFC settings screen, optionally for a result under the caller's request
 * code.
 */
package ru.tinkoff.core.nfc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.provider.Settings;

public class NfcUtils {

    public static boolean isNfcAvailable(Context context) {
        // A null default adapter means the device has no NFC hardware.
        return NfcAdapter.getDefaultAdapter(context) != null;
    }

    public static boolean isNfcEnabled(Context context) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        return nfcAdapter != null && nfcAdapter.isEnabled();
    }

    public static void openNfcSettings(Context activity) {
        activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
    }

    public static void openNfcSettingsForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_NFC_SETTINGS), requestCode);
    }

}
