/*
 * Adapts a CardDetails record to BankCard: the id and JSON come from its id, the pan from its pan,
 * and the status is always ACTIVE.
 */
package app.payment.card;

import app.payment.data.CardDetails;

public final class ApiCard extends BankCard {
    private CardDetails card;

    public ApiCard(CardDetails card) {
        this.card = card;
    }

    @Override
    public String getCardId() {
        return card.getId().toString();
    }

    @Override
    public String toJson() {
        return "{\"card_id\": \"" + card.getId().toString() + "\"}";
    }

    @Override
    public String getPan() {
        return card.getPan();
    }

    @Override
    public CardStatus2 getStatus() {
        return CardStatus2.ACTIVE;
    }

    public CardDetails getCard() {
        return card;
    }
}
