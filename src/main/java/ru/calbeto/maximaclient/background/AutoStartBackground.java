/*
 * Broadcast receiver that schedules the repeating background monitor once the device finishes
 * booting, using the interval saved in preferences.
 */
package ru.calbeto.maximaclient.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.logging.Logger;

/**
 * Запуск фоновой службы по завершении загрузки устройства
 */
public class AutoStartBackground extends BroadcastReceiver {
    BackgroundMonitor monitor = new BackgroundMonitor();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
                // Only the boot-completed action schedules monitoring; without a saved value the
                // interval defaults to 900 seconds.
                monitor.scheduleMonitoring(context, preferences.getInt("background_monitoring_interval_sec", BackgroundMonitor.defaultIntervalSec));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
