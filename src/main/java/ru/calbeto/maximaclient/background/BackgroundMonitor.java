/*
 * Receiver that schedules itself with AlarmManager and, on each alarm, starts
 * BackgroundScheduledService unless the service is flagged as stopped or order notifications are
 * off. scheduleMonitoring and cancelMonitoring build the same PendingIntent, with the same
 * component and request code 0, so cancelling matches the alarm that was set.
 */
package ru.calbeto.maximaclient.background;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.resources.BoolRes;
import app.taxi.AppSettings;

import app.logging.Logger;

/**
 * Получатель, который запускает фоновый монитор по расписанию
 */
public class BackgroundMonitor extends BroadcastReceiver {
    /**
     * 15 × 60 = 900 seconds, fifteen minutes.
     */
    public static int defaultIntervalSec = 15 * 60;

    public void cancelMonitoring(Context context) {
        Intent intent = new Intent(context, BackgroundMonitor.class);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pending);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Also clears every notification this app is currently showing.
        notificationManager.cancelAll();
    }

    public void scheduleMonitoring(Context context, int intervalSec) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Scheduling is skipped when order notifications are disabled, which is the only setting
        // checked here and defaults to on.
        if (!preferences.getBoolean("show_order_notification", true))
            return;

        long delay;
        long time;

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, BackgroundMonitor.class);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // Both branches fire first 5 s from now; with isd true the alarm repeats every 10 s,
        // otherwise every intervalSec seconds, so 900 gives 900000 ms.
        if (context.getResources().getBoolean(BoolRes.isd)) {
            time = System.currentTimeMillis() + 5000;
            delay = 10000;
        } else {
            time = System.currentTimeMillis() + 5000;
            delay = intervalSec * 1000;
        }

        // RTC_WAKEUP uses wall-clock time and wakes the device to deliver the broadcast.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, time, delay, pending);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (AppSettings.isLoggingEnabled(context))
                Logger.debug("BackgroundMonitor start");

            if (AppSettings.serviceStopped)
                return;

            // проверяем включено ли показание уведомлений
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Checked again on each alarm because an alarm already scheduled keeps firing after
            // the setting is turned off.
            if (!preferences.getBoolean("show_order_notification", true))
                return;


            Intent serviceIntent = new Intent(context, BackgroundScheduledService.class);
            context.startService(serviceIntent);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

}
