package cn.evledex.maillauncher.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionInfo {
    private final String versionName;

    private VersionInfo(String versionName) {
        this.versionName = versionName;
    }

    public static VersionInfo get(Context context) {
        try {
            return new VersionInfo(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return new VersionInfo("");
        }
    }

    public String getVersionName() {
        return versionName;
    }
}
