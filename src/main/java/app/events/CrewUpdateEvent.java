package app.events;

import java.util.Vector;

/**
 * Code 68: the auction state or its list of offering crews changed.
 */
public class CrewUpdateEvent extends AppEvent {
    public final String auctionStatus;
    public final Vector auctionItems;

    public CrewUpdateEvent(String auctionStatus, Vector auctionItems) {
        super(68);
        this.auctionStatus = auctionStatus;
        this.auctionItems = auctionItems;
    }
}
