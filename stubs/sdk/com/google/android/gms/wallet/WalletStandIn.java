package com.google.android.gms.wallet;

/**
 * Stand-in for Google Pay (com.google.android.gms.wallet), which cannot be had here: the test
 * switches of the stand-in. By default the device is not ready to pay and no payment sheet
 * answers; only a test's own call makes it ready and chooses the token the sheet returns
 * (null: the user cancels the sheet).
 */
public final class WalletStandIn {
    static boolean readyToPay;
    static String paymentToken;
    static String lastRequest;

    private WalletStandIn() {
    }

    /** Test switch: whether isReadyToPay answers true. */
    public static synchronized void setReadyToPay(boolean ready) {
        readyToPay = ready;
    }

    /** Test switch: the gateway token a ready payment sheet returns; null cancels the sheet. */
    public static synchronized void setPaymentToken(String token) {
        paymentToken = token;
    }

    /** The JSON of the last payment sheet request (what the sheet shows), or null. */
    public static synchronized String lastRequest() {
        return lastRequest;
    }

    public static synchronized void reset() {
        readyToPay = false;
        paymentToken = null;
        lastRequest = null;
    }
}
