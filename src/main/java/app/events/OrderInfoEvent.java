package app.events;

import app.taxi.TaxiCar;

/**
 * Code 33: new information on the car of the active order.
 */
public class OrderInfoEvent extends AppEvent {
    public final TaxiCar car;

    public OrderInfoEvent(TaxiCar car) {
        super(33);
        this.car = car;
    }
}
