/*
 * Shows one notification built from the start intent's extras, then stops itself. onStartCommand
 * reads the message, tag and numeric id, drops messages without a Google message id, and builds a
 * tap intent to MainActivityOsmNew carrying the raw id, tag and message. It then posts through
 * NotificationManager under that tag and id. Each normal return path calls stopSelf and returns
 * START_NOT_STICKY, so the system does not recreate the service after killing it. Binding is
 * refused.
 */
package ru.calbeto.maximaclient.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import app.logging.Logger;

import app.resources.DrawableRes;
import app.resources.StringResources;

import ru.calbeto.maximaclient.activities.MainActivityOsmNew;

import util.StringUtils;

/**
 * Service that shows a notification for an incoming GCM message.
 */
public class GCMIntentService extends Service {


    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means clients can only start this service, never bind to it.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        NotificationManager mngr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String tag = null;
        String message = null;
        String appName = null;
        // Stays 0 when m_id is missing or not a number, and 0 is then used as the notification id.
        int did = 0;
        String did_str = null;

        // A null intent is treated like one without extras and only stops the service.
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {

            appName = getString(StringResources.app_name_mx);
            // The default argument makes missing keys read as empty strings rather than null.
            message = extras.getString("message", "");


            tag = extras.getString("m_tag", "");
            did_str = extras.getString("m_id", "");
            String g_mid = extras.getString("google.message_id", "");


            try {
                if (!StringUtils.isBlank(did_str)) {
                    // For example "42" gives did = 42, while "abc" throws, is logged below, and
                    // leaves did at 0.
                    did = Integer.parseInt(did_str);
                }
            } catch (NumberFormatException ex) {
                Logger.logException(ex);
            }

            // A message without a Google message id is not shown and the service stops.
            if(StringUtils.isBlank(g_mid)){
                stopSelf();
                return START_NOT_STICKY;
            }

            // The service stops only when both the app name and the message are blank; either one
            // alone is enough to show a notification.
            if(StringUtils.isBlank(appName) && StringUtils.isBlank(message)){
                stopSelf();
                return START_NOT_STICKY;
            }



            Intent intentMain = new Intent(this, MainActivityOsmNew.class);
            // The raw id string is passed on, not the parsed int, so a non-numeric m_id still
            // reaches the activity.
            intentMain.putExtra("notification_id", did_str);
            intentMain.putExtra("notification_tag", tag);
            intentMain.putExtra("message", message);

            intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Masking keeps the low 28 bits, so the request code is never negative and usually
            // differs between messages. Different request codes keep each PendingIntent, with its
            // own extras, from being merged with an earlier one.
            int requestID = (int) (System.currentTimeMillis() & 0xfffffff);

            PendingIntent pi = PendingIntent.getActivity(this, requestID,
                    intentMain,PendingIntent.FLAG_IMMUTABLE);



            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            // BigTextStyle shows the full message when the notification is expanded. Grouping by
            // package name bundles all of this app's notifications together.
            builder.setSmallIcon(DrawableRes.ic_launcher)
                    .setContentTitle(appName)
                    .setContentText(message)
                    .setWhen(System.currentTimeMillis())
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setContentIntent(pi)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setGroup(this.getPackageName());

            // A later message with the same tag and id replaces this notification instead of
            // adding a new one.
            mngr.notify(tag, did, builder.build());

            stopSelf();

        } else {
            stopSelf();
        }

        return START_NOT_STICKY;
    }

}
