/*
 * Redraws its view when it receives a message with what == 0; all other messages are ignored.
 */
package app.util;

import android.os.Handler;
import android.os.Message;
import android.view.View;

public class ViewRefreshHandler extends Handler {
    private final View view;

    public ViewRefreshHandler(View v) {
        view = v;
    }

    @Override
    public void handleMessage(Message msg) {
        // invalidate runs on this handler's looper thread, so the handler should be bound to the
        // view's UI thread.
        if (msg.what == 0) view.invalidate();
    }
}
