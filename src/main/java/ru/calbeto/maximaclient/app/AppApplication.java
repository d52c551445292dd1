/*
 * Application subclass that initializes process-wide singletons once at startup in a fixed order.
 * It stores the context for static access, initializes device info, and loads push and app
 * settings. It restores the client session, collects stored orders, opens the connection database
 * and seeds the address cache, opens news storage and loads news, initializes ScreenManager and
 * starts metrics.
 */
package ru.calbeto.maximaclient.app;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDexApplication;

import app.connection.AddressCache;
import app.connections.ConnectionsDatabase;
import app.connections.NewsStorage;
import app.connections.OrderStorage;
import app.screens.ScreenManager;
import app.taxi.AppSettings;
import app.taxi.ClientSession;

import metrics.MetricsTracker;

import app.device.DeviceInfo;

import app.logging.Logger;

public class AppApplication extends MultiDexApplication {
    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();

        if (AppSettings.isLoggingEnabled(this))
            Logger.debug("AppApplication.OnCreate");

        appContext = this;

        DeviceInfo.init(this);

        AppSettings.pushEnabled = AppSettings.readBoolean(
                this,
                "p_s",
                false);

        AppSettings.loadSettings(
                this,
                PreferenceManager.getDefaultSharedPreferences(this));
        ClientSession.getInstance().setContext(this);
        ClientSession.getInstance().loadFromPreferences(this, PreferenceManager.getDefaultSharedPreferences(this));
        OrderStorage.getInstance();
        OrderStorage.init(this);
        OrderStorage.getInstance().collectOrders(true, false);
        ConnectionsDatabase.getInstance().open(this);
        // The database must already be open because its connections seed the address cache.
        AddressCache.getInstance().init(this, ConnectionsDatabase.getInstance().getConnections());
        NewsStorage.getInstance().open(this);
        NewsStorage.getInstance().getAllNews();
        ScreenManager.init(this);

        MetricsTracker.start(this);
    }

}
