/*
 * Assembles Google Pay API 2.0 JSON. baseRequest sets the version, allowedPaymentMethods adds one
 * card method tokenized for the gateway, and the two public builders join them, with the payment
 * request also taking a transactionInfo such as buildTransactionInfo makes. Each call rebuilds the
 * JSON, so GpayConfig.merchantId is read afresh every time.
 */
package app.googlepay;

import android.app.Activity;

import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import gpay.GpayConfig;

/**
 * Builds the Google Pay requests of the order summary (Google Pay API 2.0): a card payment whose
 * token is made for the payment gateway under the merchant id from the server config
 * (GpayConfig.merchantId). The builders answer null instead of throwing.
 */
public final class PaymentHelper {

    private static final String GATEWAY = "tinkoff";
    private static final String CURRENCY_CODE = "RUB";

    private PaymentHelper() {
    }

    private static JSONObject baseRequest() throws JSONException {
        return new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0);
    }

    /**
     * Accepts PAN_ONLY and CRYPTOGRAM_3DS cards on the MASTERCARD and VISA networks only. The
     * tokenization block asks for a token made for GATEWAY under the current merchant id.
     */
    private static JSONArray allowedPaymentMethods() throws JSONException {
        JSONObject parameters = new JSONObject()
                .put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                .put("allowedCardNetworks", new JSONArray().put("MASTERCARD").put("VISA"));
        JSONObject tokenization = new JSONObject().put("type", "PAYMENT_GATEWAY")
                .put("parameters", new JSONObject().put("gateway", GATEWAY)
                        .put("gatewayMerchantId", GpayConfig.merchantId));
        return new JSONArray().put(new JSONObject().put("type", "CARD")
                .put("parameters", parameters).put("tokenizationSpecification", tokenization));
    }

    /**
     * Always uses the production wallet environment.
     */
    public static PaymentsClient createClient(Activity activity) {
        return Wallet.getPaymentsClient(activity, new Wallet.WalletOptions.Builder()
                .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION).build());
    }

    public static JSONObject getReadyToPayJson() {
        try {
            return baseRequest().put("allowedPaymentMethods", allowedPaymentMethods());
        } catch (JSONException e) {
            // A JSONException yields null, so callers must check for null before using the
            // request.
            return null;
        }
    }

    /** The final total of the payment sheet, in whole currency units. */
    public static JSONObject buildTransactionInfo(int price) {
        // The price is written as a whole-number string, so 250 becomes "250". FINAL marks the
        // amount as not subject to change.
        try {
            return new JSONObject().put("totalPrice", String.valueOf(price))
                    .put("totalPriceStatus", "FINAL").put("currencyCode", CURRENCY_CODE);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject buildPaymentDataRequest(JSONObject transactionInfo) {
        try {
            // If buildTransactionInfo failed and returned null, org.json's put with a null value
            // removes the key instead of throwing.
            return baseRequest().put("allowedPaymentMethods", allowedPaymentMethods())
                    .put("transactionInfo", transactionInfo);
        } catch (JSONException e) {
            return null;
        }
    }
}
