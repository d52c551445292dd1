package app.events;

import android.os.Handler;

/**
 * Hands each event to a Handler as message 0 with the event as its object, so that it is handled
 * on the handler's thread (an activity's processMessage).
 */
public class HandlerListener extends EventListener {
    private final Handler handler;

    public HandlerListener(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onEvent(AppEvent event) {
        handler.sendMessage(handler.obtainMessage(0, event));
    }
}
