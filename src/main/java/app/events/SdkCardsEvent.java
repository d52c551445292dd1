package app.events;

/**
 * Code 66: the cards the payment SDK returned. data is the SDK's Card[].
 */
public class SdkCardsEvent extends AppEvent {
    public SdkCardsEvent(Object[] cards) {
        super(66, cards);
    }
}
