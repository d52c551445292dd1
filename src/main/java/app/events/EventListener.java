package app.events;

/**
 * Receives the events the client service dispatches to every listener. A listener that reports
 * isDead is dropped before the next delivery.
 */
public abstract class EventListener {
    public abstract void onEvent(AppEvent event);

    public boolean isDead() {
        return false;
    }
}
