package app.events;

import ru.calbeto.maximaclient.service.MaximaServiceBridge;

/**
 * Posts events through the client service, which delivers them to its listeners.
 */
public final class EventBus {
    private EventBus() {
    }

    public static void post(AppEvent event) {
        MaximaServiceBridge.getInstance().sendEvent(event);
    }

    public static void postCode(int type) {
        post(new AppEvent(type));
    }

    /**
     * Code 2: the activity shows the text in an error dialog.
     */
    public static void postMessage(String message) {
        post(new AppEvent(2, message));
    }
}
