package app.features;

import ru.tinkoff.utils.TinkoffSdkExtensionNew;

/**
 * Whether card payments (binding bank cards, paying by card) are on; the server's config turns them
 * on.
 */
public final class FeatureFlags {
    private static boolean cardPaymentsEnabled;

    private FeatureFlags() {
    }

    public static boolean isEnabled() {
        return cardPaymentsEnabled;
    }

    public static void setCardPaymentsEnabled(boolean enabled) {
        cardPaymentsEnabled = enabled;
    }

    /**
     * Card payments through the payment SDK's terminal: on when the server allows them; the SDK is
     * set up with the server's terminal.
     */
    public static void configureTerminal(boolean allowPaymentCards, String terminalId, String terminalPass,
                                         String terminalPublicKey) {
        cardPaymentsEnabled = allowPaymentCards;
        TinkoffSdkExtensionNew.Companion.initSdk(terminalId, terminalPass, terminalPublicKey);
    }
}
