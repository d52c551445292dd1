package app.events;

import app.payment.card.BankCard;

/**
 * Code 74: the server's list of bound cards. data is the BankCard[].
 */
public class BankCardListEvent extends AppEvent {
    public BankCardListEvent(BankCard[] cards) {
        super(74, cards);
    }
}
