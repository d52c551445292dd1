package gpay;

/**
 * Google Pay settings from the server config: the merchant id set by the client service.
 */
public final class GpayConfig {
    public static String merchantId;

    private GpayConfig() {
    }
}
