/*
 * Wraps android.util.Log. Static methods write under the fixed TAG, an instance from getLogger
 * writes under its owner class's simple name, and the many aliases funnel into debug or error.
 * Every error path ends in notifyListener, so a set listener receives the message of each error
 * logged. Toasts are posted to the main looper.
 */
package app.logging;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * The app's log (android.util.Log) and its error toasts. Every error logged here is also passed to
 * listener, if one is set.
 */
public final class Logger {
    static final String TAG = "TaxiClient";

    public interface ErrorListener {
        void onError(String message);
    }

    /**
     * This field is public and unsynchronized. notifyListener copies it to a local first, so a
     * concurrent reset to null between the check and the call cannot throw.
     */
    public static ErrorListener listener;

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    /**
     * A logger that writes under the name of the given class.
     */
    public static Logger getLogger(Class<?> owner) {
        return new Logger(owner.getSimpleName());
    }

    /**
     * Logs where and message joined by ": ", but passes only message to the listener.
     */
    public void error(String where, String message, Exception e) {
        Log.e(tag, where + ": " + message, e);
        notifyListener(message);
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void log(Context context, String msg) {
        debug(msg);
    }

    public static void logMessage(String msg) {
        debug(msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void warn(Throwable e) {
        Log.w(TAG, e);
    }

    public static void error(String msg) {
        error(msg, null);
    }

    public static void error(Throwable e) {
        // The listener gets the exception's message, or messageOf's fallback when that is null.
        error(messageOf(e), e);
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, msg, e);
        notifyListener(msg);
    }

    public static void logError(String msg, Throwable e) {
        error(msg, e);
    }

    public static void logError(Throwable e) {
        error(e);
    }

    public static void reportError(String msg, Throwable e) {
        error(msg, e);
    }

    public static void logException(Throwable e) {
        error(e);
    }

    public static void logException(Context context, Throwable e) {
        error(e);
    }

    public static void d(Throwable e) {
        error(e);
    }

    public static void logThrowable(Throwable e) {
        error(e);
    }

    public static void reportException(Throwable e) {
        error(e);
    }

    public static void showToast(final Context context, final String text) {
        if (context == null) {
            return;
        }
        // Toasts need the main thread; callers may be on a worker.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showError(Context context, Throwable e) {
        // Logs before toasting, so the listener is notified even when context is null and no toast
        // appears.
        error(e);
        showToast(context, messageOf(e));
    }

    public static void showErrorWithMessage(Context context, String msg, Throwable e) {
        error(msg, e);
        // The toast shows msg and the exception text on two lines.
        showToast(context, msg + "\n" + messageOf(e));
    }

    private static String messageOf(Throwable e) {
        // Returns "null" when e is null, and the throwable's toString (its class name) when only
        // its message is null.
        return e == null || e.getMessage() == null ? String.valueOf(e) : e.getMessage();
    }

    private static void notifyListener(String msg) {
        ErrorListener l = listener;
        if (l != null) {
            l.onError(msg);
        }
    }
}
