/*
 * Tells whether a permission is granted to the calling process or this app via
 * checkCallingOrSelfPermission; each getInstance call wraps the Context in a new object.
 */
package mail139.umcsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
    private final Context context;

    private PermissionUtils(Context context) {
        this.context = context;
    }

    public static PermissionUtils getInstance(Context context) {
        return new PermissionUtils(context);
    }

    public boolean hasPermission(String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
