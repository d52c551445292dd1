package app.events;

import app.taxi.TaxiCar;

/**
 * Code 41: the car of the active order has arrived and waits.
 */
public class WaitingEvent extends AppEvent {
    public final TaxiCar car;

    public WaitingEvent(TaxiCar car) {
        super(41);
        this.car = car;
    }
}
