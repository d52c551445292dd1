/*
 * A Startable that, each time start runs, asks NetworkManager whether the provider is enabled and
 * if so calls onGpsEnabled; from that first success on, isDisposed returns true, and getInterval
 * reports 5000 ms.
 */
package app.task;

import android.content.Context;

import app.connection.NetworkManager;

import jobs.Startable;

public class GpsEnableTrigger implements Startable {
    Listener listener;
    Context context;
    boolean started;
    
    public GpsEnableTrigger(Context context, Listener listener) {
        this.listener = listener;
        this.context = context;
        this.started= false;
    }
    
    public interface Listener {
        void onGpsEnabled();
    }
    

    @Override
    public boolean isIdle() {
        return true;
    }

    @Override
    public void start() {
        if (NetworkManager.isProviderEnabled(context)) {
            started = true;
            listener.onGpsEnabled();
        }
    }

    @Override
    public int getInterval() {
        // 5 seconds

        return 5 * 1000;
    }

    @Override
    public boolean isDisposed() {
        return started;
    }
}
