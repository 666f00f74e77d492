/*
 * Wraps TelephonyManager lookups for the subscriber and device ids, fetching the manager again on
 * every call; getImei falls back to "" just as getImsi does.
 */
package mail139.umcsdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtils {
    private final Context context;

    private TelephonyUtils(Context context) {
        this.context = context;
    }

    public static TelephonyUtils getInstance(Context context) {
        return new TelephonyUtils(context);
    }

    private TelephonyManager manager() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The SIM's IMSI, "" when there is none or it may not be read. */
    public String getImsi() {
        // Without READ_PHONE_STATE the platform throws SecurityException; catching it turns a
        // denied read into the empty-string result.
        try {
            String imsi = manager().getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    public String getImei() {
        try {
            String imei = manager().getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }
}
