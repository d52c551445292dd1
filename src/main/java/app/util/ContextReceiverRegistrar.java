/*
 * Adapts an Android Context to the ReceiverRegistrar interface, forwarding broadcast receiver
 * registration and unregistration to the wrapped context.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.bitmap.ReceiverRegistrar;

public class ContextReceiverRegistrar implements ReceiverRegistrar {

    private final Context context;

    public ContextReceiverRegistrar(Context context) {
        this.context = context;
    }

    @Override
    public void unregister(BroadcastReceiver r) {
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; every exception is caught and printed so that an extra unregister does not
        // propagate an error.
        try {
            context.unregisterReceiver(r);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Intent register(BroadcastReceiver r, IntentFilter filter) {
        // Returns the current sticky broadcast matching the filter, or null if there is none, as
        // Context.registerReceiver does.
        return context.registerReceiver(r, filter);
    }
}
