package app.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The app's version and a description of the app and the device for support messages.
 */
public final class DeviceInfo {
    private static String versionName = "";

    private DeviceInfo() {
    }

    public static void init(Context context) {
        versionName = getVersionName(context);
    }

    /**
     * The app's version name; the callers store it and compare it with the version of the last
     * start.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getVersionText() {
        return versionName;
    }

    public static String describeApp(Context context) {
        PackageInfo info = packageInfo(context);
        return context.getPackageName() + " " + (info == null ? "" : info.versionName + " (" + info.versionCode + ")");
    }

    public static String describeDevice() {
        return Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
