package app.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.resources.DrawableRes;

/**
 * Posts a notification drawn by a layout with a title and a text view, on the app's channel (its
 * package name, created by the client service).
 */
public abstract class NotificationHelper {

    /**
     * The notification has the given id and opens intent when tapped; autoCancel removes it on
     * tap and sound adds the default sound.
     */
    public static void show(Context context, NotificationManager notificationManager, Intent intent, int id,
                            int layoutId, int titleViewId, int textViewId, String title, String text,
                            boolean autoCancel, boolean sound) {
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews contentView = new RemoteViews(context.getPackageName(), layoutId);
        contentView.setTextViewText(titleViewId, title);
        contentView.setTextViewText(textViewId, text);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName());
        builder.setSmallIcon(DrawableRes.ic_launcher)
            .setContent(contentView)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(contentIntent)
            .setAutoCancel(autoCancel)
            .setWhen(System.currentTimeMillis());

        Notification notification = builder.build();
        if (sound) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        notificationManager.notify(id, notification);
    }
}
