package com.google.android.gms.wallet;

import android.content.Intent;

/** Stand-in for Google Pay's payment sheet answer (com.google.android.gms.wallet): its JSON. */
public final class PaymentData {
    static final String EXTRA = "com.google.android.gms.wallet.PaymentData";

    private final String json;

    PaymentData(String json) {
        this.json = json;
    }

    /** The answer carried by a payment sheet's result intent, or null. */
    public static PaymentData getFromIntent(Intent data) {
        String json = data == null ? null : data.getStringExtra(EXTRA);
        return json == null ? null : new PaymentData(json);
    }

    public String toJson() {
        return json;
    }
}
