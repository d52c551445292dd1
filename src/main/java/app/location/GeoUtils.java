/*
 * Helpers for latitude/longitude pairs: validity checks, a great-circle distance in kilometres,
 * and conversion between coordinates and strings. Validity means neither value is null and neither
 * is exactly zero; haversineDistance and the point checks rely on isInvalidLatLngValue for it.
 */
package app.location;

import android.content.Context;
import android.provider.Settings;

import util.StringUtils;
import app.logging.Logger;
import app.geo.GeoPoint2;

public abstract class GeoUtils {
    public static boolean isInvalid(Double latitude, Double longitude) {
        // abs(v) < Double.MIN_VALUE holds only for 0.0 and -0.0, so any non-zero value passes, and
        // NaN is not caught because comparisons with NaN are false.
        return (latitude == null || longitude == null || Math.abs(latitude) < Double.MIN_VALUE || Math
                .abs(longitude) < Double.MIN_VALUE);
    }

    static double earthRadiusKm = 6378.137;
    static double degreesToRadians = Math.PI / 180;

    public static double haversineDistance(double startLatitude, double startLongitude, double endLatitude,
            double endLongitude) {
        try {
            // A point with a zero latitude or longitude yields 0 instead of a distance, so a point
            // on the equator or prime meridian measures 0 km from anything.
            if (isInvalidLatLngValue(startLatitude, startLongitude) || isInvalidLatLngValue(endLatitude, endLongitude)) {
                return 0;
            }

            double a, c, d, dLat, dLon;

            dLat = degreesToRadians * (endLatitude - startLatitude);
            dLon = degreesToRadians * (endLongitude - startLongitude);
            a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(startLatitude * degreesToRadians) *
                    Math.cos(endLatitude * degreesToRadians) * Math.pow(Math.sin(dLon / 2), 2);
            c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
            // Example: one degree of latitude along a meridian gives c ≈ 0.017453 rad and d ≈
            // 111.32 km.
            d = earthRadiusKm * c;
            return d;
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return 0;
    }

    public static double distanceBetween(GeoPoint2 point1, GeoPoint2 point2) {
        return haversineDistance(point1.latitude, point1.longitude, point2.latitude, point2.longitude);
    }

    public static String formatCoords(double latitude, double longitude) {
        // String.format uses the default locale, which may write a comma decimal separator;
        // replacing commas gives dots, so 55.75, 37.62 becomes 55.7500000~37.6200000.
        return String.format("%.7f~%.7f", latitude, longitude).replace(',', '.');
    }

    public static String formatPoint(GeoPoint2 point) {
        return point == null ? "" : String.format("%.7f~%.7f", point.latitude, point.longitude).replace(',', '.');
    }

    public static boolean isInvalidLatLngValue(Double latitude, Double longitude) {
        return latitude == null || longitude == null || Math.abs(latitude) < Double.MIN_VALUE || Math
                .abs(longitude) < Double.MIN_VALUE;
    }

    public static boolean isMissingPoint(GeoPoint2 point) {
        return point == null || isInvalidLatLngValue(point.latitude, point.longitude);
    }

    public static boolean isMissingOrZeroPoint(GeoPoint2 point) {
        return point == null || isInvalidLatLngValue(point.latitude, point.longitude);
    }

    public static boolean isLocationModeOn(Context context) {
        try {
            // Reads the system-wide location mode; a missing setting is treated as off.
            int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static double[] parseCoords(String source) {
        if (StringUtils.isBlank(source)) {
            return null;
        } else {
            Double lat, lng;
            // Expects latitude and longitude separated by a comma, so "55.7,37.6" gives {55.7,
            // 37.6}; later parts are ignored, no comma throws ArrayIndexOutOfBoundsException and a
            // non-numeric part throws NumberFormatException.
            String[] data = source.split(",");
            lat = Double.parseDouble(data[0]);
            lng = Double.parseDouble(data[1]);
            return new double[] {lat, lng};
        }
    }

    public static String toCoordString(GeoPoint2 point) {
        // Writes the comma-separated form that parseCoords reads back, unlike the tilde form of
        // formatCoords.
        return Double.toString(point.latitude).replace(',', '.') + "," +
                Double.toString(point.longitude).replace(',', '.');
    }
}
