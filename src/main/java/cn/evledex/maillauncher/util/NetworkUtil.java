/*
 * Passes the network check straight through to UMCSDK's NetworkUtils.
 */
package cn.evledex.maillauncher.util;

import android.content.Context;

import mail139.umcsdk.utils.NetworkUtils;

public class NetworkUtil {
    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
