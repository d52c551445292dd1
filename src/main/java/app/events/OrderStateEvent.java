package app.events;

import java.util.Vector;

import app.order2.OrderIdent;
import app.order2.OrderUpdate;
import app.taxi.TaxiCar;

/**
 * Code 16: the server's state of an active order. update is null when the order did not change;
 * pickList holds the cars online near it; the custom-price fields and the auction fields are filled
 * only when the server sends them.
 */
public class OrderStateEvent extends AppEvent {
    public final OrderUpdate update;
    public final Vector pickList;
    public final TaxiCar car;
    public OrderIdent notice;
    public boolean hasCustomPrice;
    public int customPriceOperationId;
    public String customPriceMessage;
    public Vector auctionItems;
    public String auctionStatus;
    public String message;

    public OrderStateEvent(OrderUpdate update, Vector pickList, TaxiCar car) {
        super(16);
        this.update = update;
        this.pickList = pickList;
        this.car = car;
    }
}
