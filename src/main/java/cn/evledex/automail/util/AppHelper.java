package cn.evledex.automail.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class AppHelper {
    /** China Mobile's MCC+MNC codes: 139 mail is configured for its SIMs only. */
    private static final List<String> OPERATORS = Arrays.asList("46000", "46002", "46004", "46007", "46008");

    /**
     * A SIM of another operator is left out.
     */
    public static boolean isExcluded(Context context) {
        String operator = getSimOperator(context);
        return !TextUtils.isEmpty(operator) && !OPERATORS.contains(operator);
    }

    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getSimOperator();
    }
}
