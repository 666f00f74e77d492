/*
 * Answers connectivity questions from the active network that ConnectivityManager reports, and SIM
 * readiness from TelephonyManager. Each call asks the service again, and a missing service or a
 * disconnected network counts as offline, so getNetworkType then gives TYPE_NONE.
 */
package mail139.umcsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_WAP = 4;

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** 0 none, 1 wifi, 2 mobile data, 4 mobile data through a WAP access point (cmwap). */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        // The access point name decides the mobile case: extra info "CMWAP" lowercases to
        // something containing "wap" and gives 4, while "cmnet" or null gives 2.
        String apn = info.getExtraInfo();
        return apn != null && apn.toLowerCase().contains("wap") ? TYPE_WAP : TYPE_MOBILE;
    }

    /** A data SMS can be sent when the SIM is ready. */
    public static boolean isDataSmsAvailable(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts; absent, locked or unknown states all give false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
