/*
 * Process-wide entry point that picks a location source and forwards its fixes to one listener. A
 * caller gets the singleton, calls init with a context and listener, then start or resume, which
 * build a provider on first use. stop tears the provider down and drops the singleton, so the next
 * getInstance returns a new object that needs init again. Reads and writes of the shared state go
 * through the static lock, which is also held while fixes from the Yandex source reach the
 * listener.
 */
package app.location;

import yandex.YandexLocation;
import yandex.YandexLocationCallback;
import yandex.YandexLocationProvider;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.resources.StringResources;

import app.location2.LocationTracker;

import app.geo.GeoPoint2;

import ru.calbeto.maximaclient.app.AppApplication;

import app.logging.Logger;
import util.StringUtils;

public final class LocationManager2 {
    private Context context;
    LocationListener2 listener;
    LocationProvider provider;
    static LocationManager2 instance = null;
    static Object lock = new Object();

    enum ProviderType {
        Google,
        Yandex
    }

    private LocationManager2() {
    }

    public static LocationManager2 getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new LocationManager2();
            }
            return instance;
        }
    }

    public static void reset() {
        synchronized (lock) {
            instance = null;
        }
    }

    // Google services when available, otherwise Yandex
    ProviderType selectProvider() {
        // Availability is checked against the application context, not the one passed to init; a
        // result of 0, ConnectionResult.SUCCESS, selects Google.
        com.google.android.gms.common.GoogleApiAvailability api = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        int result = api.isGooglePlayServicesAvailable(AppApplication.getAppContext());
        return (result == 0)
                ? ProviderType.Google
                : ProviderType.Yandex;
    }

    /**
     * Must run before start or resume, because createProvider hands this context and listener to
     * the new provider.
     */
    public final void init(Context context, LocationListener2 listener) {
        synchronized (lock) {
            this.context = context;
            this.listener = listener;
        }
    }

    void createProvider() {
        LocationProvider provider = null;
        synchronized (lock) {
            // The old provider is stopped before a replacement is built, so it stops reporting
            // first.
            if (this.provider != null) {
                this.provider.stop();
                this.provider = null;
            }
            ProviderType providerType = selectProvider();
            switch (providerType) {
                case Google:
                    provider = new LocationTracker(this.context, this.listener);
                    break;
                case Yandex:
                    SharedPreferences settings =
                            PreferenceManager.getDefaultSharedPreferences(context);
                    // The device id is kept in default shared preferences under a key built from
                    // the API key, generated on the first call and reused afterwards.
                    String uuid = settings.getString("UUID-" + app.taxi.AppSettings.API_KEY, null);
                    if (uuid == null) {
                        uuid = StringUtils.randomUuid();
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("UUID-" + app.taxi.AppSettings.API_KEY, uuid);
                        editor.apply();
                    }
                    provider = new YandexLocationProvider(context,
                            new YandexLocationCallback() {
                                // Starts false; the first non-IP fix sets it and is discarded, and
                                // every later fix passes this check.
                                boolean skipFirst = false;

                                // IP-based fixes and the first reported fix are ignored
                                @Override
                                public void onLocation(YandexLocation location) {
                                    if ("ip".equalsIgnoreCase(location.source)) {
                                        return;
                                    }
                                    if (!skipFirst) {
                                        skipFirst = true;
                                        return;
                                    }
                                    try {
                                        if (location.failed || StringUtils.isBlank(location.latitude) ||
                                                StringUtils.isBlank(location.longitude))
                                            return;
                                        Double lat, lng;
                                        lat = Double.parseDouble(location.latitude);
                                        lng = Double.parseDouble(location.longitude);
                                        // listener is read from the manager at delivery time,
                                        // under the same lock init writes it under, so delivery
                                        // cannot interleave with init.
                                        synchronized (lock) {
                                            listener.onLocationChanged(new GeoPoint2(lat, lng));
                                        }
                                    } catch (Exception ex) {
                                        // Parse and listener failures are logged and the fix is
                                        // dropped, not rethrown.
                                        Logger.logError(context.getString(
                                                StringResources.error_on_location_changed_processing_internal_ya),
                                                ex);
                                    }
                                }
                            },
                            uuid, app.taxi.AppSettings.API_KEY);
                    break;
                default:
                    break;
            }
            this.provider = provider;
        }
    }

    public final void resume() {
        synchronized (lock) {
            // The lock is reentrant, so createProvider can take it again while this method holds
            // it.
            if (provider == null) {
                createProvider();
            }
            provider.resume();
        }
    }

    public final void start() {
        synchronized (lock) {
            if (provider == null) {
                createProvider();
            }
            provider.start();
        }
    }

    public final void stop() {
        synchronized (lock) {
            if (provider != null) {
                try {
                    provider.stop();
                } finally {
                    // In finally, so the provider is cleared and the singleton reset even when
                    // provider.stop throws; that exception still propagates.
                    provider = null;
                    reset();
                }
            }
        }
    }
}
