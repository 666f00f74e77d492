/*
 * Captures the app's version name from UMCSDK's AppInfo.
 */
package cn.evledex.maillauncher.util;

import android.content.Context;

import mail139.umcsdk.utils.AppInfo;

public class VersionInfo {
    private final String versionName;

    private VersionInfo(String versionName) {
        this.versionName = versionName;
    }

    public static VersionInfo get(Context context) {
        // The name is read once here, and each get builds a new object.
        return new VersionInfo(AppInfo.getInstance(context).getVersionName());
    }

    public String getVersionName() {
        return versionName;
    }
}
