package app.permissions;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Whether a permission is granted: PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
 */
public final class PermissionChecker {
    private PermissionChecker() {
    }

    public static int check(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
