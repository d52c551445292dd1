package app.events;

/**
 * How a card payment of an order ended, as reported to the server.
 */
public enum PaymentOutcome {
    Success,
    Success_IsPaymentYet,
    Cancelled,
    Failed
}
