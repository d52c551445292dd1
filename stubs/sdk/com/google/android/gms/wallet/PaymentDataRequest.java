package com.google.android.gms.wallet;

/** Stand-in for Google Pay's payment sheet request (com.google.android.gms.wallet): keeps its JSON. */
public final class PaymentDataRequest {
    private final String json;

    private PaymentDataRequest(String json) {
        this.json = json;
    }

    public static PaymentDataRequest fromJson(String json) {
        return json == null ? null : new PaymentDataRequest(json);
    }

    public String toJson() {
        return json;
    }
}
