/*
 * Adapts an acquiring SDK card to BankCard by delegating id, pan and status to it, the status
 * passing through CardStatus2.fromString.
 */
package app.payment.card;

import ru.tinkoff.acquiring.sdk.models.Card;

public class SdkCard extends BankCard {

    Card sdkCard;

    public SdkCard(Card sdkCard) {
        this.sdkCard = sdkCard;
    }

    @Override
    public String getCardId() {
        return sdkCard.getCardId();
    }

    @Override
    public String toJson() {
        // Yields the card id and rebill id joined by a newline.
        return sdkCard.getCardId() + "\n" + sdkCard.getRebillId();
    }

    @Override
    public String getPan() {
        return sdkCard.getPan();
    }

    @Override
    public CardStatus2 getStatus() {
        return CardStatus2.fromString(sdkCard.getStatus().toString());
    }
}
