/*
 * Checks that ContextReceiverRegistrar delivers broadcasts to a registered receiver until that
 * receiver is unregistered. Unregistering the same receiver again does not throw.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContextReceiverRegistrarTest {

    /**
     * Counts deliveries; it is a field so the anonymous receiver can change it.
     */
    private int received;

    @Test
    public void receivesUntilUnregistered() {
        Application app = RuntimeEnvironment.getApplication();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received++;
            }
        };
        ContextReceiverRegistrar registrar = new ContextReceiverRegistrar(app);

        registrar.register(receiver, new IntentFilter("app.test.PING"));
        app.sendBroadcast(new Intent("app.test.PING"));
        // Broadcasts are delivered on the main looper, so the count changes only after it idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received);

        registrar.unregister(receiver);
        app.sendBroadcast(new Intent("app.test.PING"));
        shadowOf(Looper.getMainLooper()).idle();
        // After unregistering, the same broadcast no longer reaches the receiver.
        assertEquals(1, received);

        registrar.unregister(receiver); // a second time is only logged
    }
}
