/*
 * A fixed card standing for Google Pay: its id and pan are both the label "Google Pay" and its
 * status is always ACTIVE.
 */
package app.payment.card;

public class GooglePayCard extends BankCard {

    private final String label = "Google Pay";

    @Override
    public String getCardId() {
        return label;
    }

    @Override
    public String toJson() {
        return "{\"card_id\": \"Google Pay\"}";
    }

    @Override
    public String getPan() {
        return label;
    }

    @Override
    public CardStatus2 getStatus() {
        return CardStatus2.ACTIVE;
    }
    
}
