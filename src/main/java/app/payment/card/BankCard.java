package app.payment.card;

import java.io.Serializable;

/**
 * Common view over the card sources. toJson is what each source sends as its card reference.
 */
public abstract class BankCard implements Serializable {
    public abstract String getCardId();
    public abstract String toJson();
    public abstract String getPan();
    public abstract CardStatus2 getStatus();

    public String getId() { return getCardId(); }
    /** The card as shown to the client: its masked number. */
    public String getTitle() { return getPan(); }
}
