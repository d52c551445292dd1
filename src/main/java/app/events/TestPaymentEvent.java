package app.events;

/**
 * Code 64: a payment with a test card that is not charged. The title is the order ident; the
 * amount is in roubles.
 */
public class TestPaymentEvent extends AppEvent {
    private final double amount;
    private final String title;
    private final String description;
    public final String cardId;

    public TestPaymentEvent(double amount, String title, String description, String cardId) {
        super(64);
        this.amount = amount;
        this.title = title;
        this.description = description;
        this.cardId = cardId;
    }

    public String getTitle() {
        return title;
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return "RUB";
    }

    public String getDescription() {
        return description;
    }
}
