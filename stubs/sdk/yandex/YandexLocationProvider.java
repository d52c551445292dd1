package yandex;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import app.location.LocationProvider;

/**
 * Stand-in for the Yandex Locator client (yandex.YandexLocationProvider), which cannot be had
 * here. It asks the device's own LocationManager for GPS and network fixes instead of the Yandex
 * service (the uuid and API key are not used) and hands each fix to the
 * callback as a YandexLocation. Providers that are off or not permitted are skipped.
 */
public class YandexLocationProvider implements LocationProvider, LocationListener {
    static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final YandexLocationCallback callback;

    public YandexLocationProvider(Context context, YandexLocationCallback callback, String uuid, String apiKey) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callback = callback;
    }

    /** Requests updates (every 10 s) from every enabled provider. */
    @Override
    public void start() {
        for (String provider : PROVIDERS) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, 10000L, 0F, this, Looper.getMainLooper());
                }
            } catch (SecurityException | IllegalArgumentException ex) {
                // not permitted or not present: this provider is skipped
            }
        }
    }

    /** Delivers the last known fix of each provider that has one. */
    @Override
    public void resume() {
        for (String provider : PROVIDERS) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    onLocationChanged(location);
                }
            } catch (SecurityException | IllegalArgumentException ex) {
                // not permitted or not present: this provider is skipped
            }
        }
    }

    @Override
    public void stop() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        YandexLocation fix = new YandexLocation();
        fix.source = location.getProvider();
        fix.failed = false;
        fix.latitude = Double.toString(location.getLatitude());
        fix.longitude = Double.toString(location.getLongitude());
        callback.onLocation(fix);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
