package app.events;

/**
 * Code 35: the page given as data has new data to show.
 */
public class OrderRefreshEvent extends AppEvent {
    public OrderRefreshEvent(Object page) {
        super(35, page);
    }
}
