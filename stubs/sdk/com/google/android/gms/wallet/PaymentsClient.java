package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google Pay's client (com.google.android.gms.wallet). Not ready to pay, and the
 * payment sheet fails, unless a test's own call (WalletStandIn) makes it ready; a ready sheet
 * answers with the test's gateway token, or is cancelled when the test set none.
 */
public class PaymentsClient {

    PaymentsClient() {
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        synchronized (WalletStandIn.class) {
            return Tasks.forResult(WalletStandIn.readyToPay);
        }
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        synchronized (WalletStandIn.class) {
            WalletStandIn.lastRequest = request.toJson();
            if (!WalletStandIn.readyToPay) {
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "Google Pay недоступен")));
            }
            if (WalletStandIn.paymentToken == null) {
                return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
            }
            try {
                JSONObject tokenization = new JSONObject().put("type", "PAYMENT_GATEWAY")
                        .put("token", WalletStandIn.paymentToken);
                JSONObject method = new JSONObject().put("type", "CARD").put("tokenizationData", tokenization);
                return Tasks.forResult(new PaymentData(new JSONObject().put("apiVersion", 2)
                        .put("paymentMethodData", method).toString()));
            } catch (JSONException e) {
                return Tasks.forException(e);
            }
        }
    }
}
