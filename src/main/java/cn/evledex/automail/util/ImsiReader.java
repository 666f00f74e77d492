package cn.evledex.automail.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class ImsiReader {
    private final Context context;

    private ImsiReader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImsiReader getInstance(Context context) {
        return new ImsiReader(context);
    }

    /**
     * The SIM's IMSI; null when there is no SIM or no permission to read it.
     */
    public String getImsi() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
