/*
 * Reads the host package's version and manifest meta-data through PackageManager, looking them up
 * again on every call; getInstance wraps the Context in a new object each time, so nothing is
 * cached. Failed lookups fall back instead of throwing.
 */
package mail139.umcsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The host app's version and the UMC_SOURCE_ID and UMC_CHANNEL meta-data it declares.
 */
public class AppInfo {
    private final Context context;

    private AppInfo(Context context) {
        this.context = context;
    }

    public static AppInfo getInstance(Context context) {
        return new AppInfo(context);
    }

    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A blank PackageInfo, so versionCode reads 0 and versionName null when the package
            // cannot be found.
            return new PackageInfo();
        }
    }

    private String metaData(String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // Non-string meta-data is turned into text, so an integer value 24 comes back as "24";
            // a missing bundle or key gives "".
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getChannel() {
        return metaData("UMC_CHANNEL");
    }

    public String getSourceId() {
        return metaData("UMC_SOURCE_ID");
    }

    public int getPkgVersionNo() {
        return packageInfo().versionCode;
    }

    public String getVersionName() {
        return packageInfo().versionName;
    }
}
