package metrics;

import android.content.Context;

import app.logging.Logger;

/**
 * Usage metrics: the screens the user moves between. There is no analytics service here, so they
 * go to the log.
 */
public final class MetricsTracker {
    private static MetricsTracker instance;

    private MetricsTracker() {
    }

    public static synchronized void start(Context context) {
        if (instance == null) {
            instance = new MetricsTracker();
        }
    }

    public static synchronized MetricsTracker getInstance() {
        if (instance == null) {
            instance = new MetricsTracker();
        }
        return instance;
    }

    public void trackScreenChange(String from, String to) {
        Logger.info("Screen: " + from + " -> " + to);
    }
}
