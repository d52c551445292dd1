package app.bitmap;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers and unregisters broadcast receivers on someone's behalf.
 */
public interface ReceiverRegistrar {
    Intent register(BroadcastReceiver receiver, IntentFilter filter);

    void unregister(BroadcastReceiver receiver);
}
