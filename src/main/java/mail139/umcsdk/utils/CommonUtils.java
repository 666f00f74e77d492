/*
 * Helpers shared by the login flow: random ids, a traffic-rate figure, Base64 wrappers around
 * CipherUtils, stored ks values, auth-type mapping for statistics, and choices derived from
 * network state and the IMSI token cache.
 */
package mail139.umcsdk.utils;

import android.content.Context;
import android.net.TrafficStats;
import android.util.Base64;

import java.util.UUID;

import mail139.umcsdk.UMCSDK;

public class CommonUtils {

    protected static final String TAG = CommonUtils.class.getSimpleName();

    /**
     * 返回随机32位的字符串
     */
    public static String randomUuid() {
        UUID randomUUID = UUID.randomUUID();
        // Removing the four hyphens from the 36-character UUID text leaves 32 hex characters.
        return randomUUID.toString().replaceAll("-", "");
    }

    /**
     * 流量速度
     *
     * @param starttime
     * @return
     */
    public static String trafficSpeed(long starttime, long base) {
        long endReceiver = TrafficStats.getTotalRxBytes();// 获得接收的总字节
        long endSender = TrafficStats.getTotalTxBytes();// 获得发送的总字节
        // Bytes moved since base, times 100, divided by elapsed milliseconds. For example, 5000
        // bytes over 2000 ms gives 250, truncated to int.
        int speed = (int) ((endReceiver + endSender - base) * 100L / (System.currentTimeMillis() - starttime));
        return "" + speed;
    }

    public static String decryptString(String key, String encrypted) {
        // The key is Base64-decoded, but encrypted is taken as its UTF-8 bytes, and the decrypted
        // bytes are returned Base64-encoded; any exception leaves the result null.
        byte[] keyBytes = Base64.decode(key, Base64.NO_WRAP);
        String outp = null;


        try {

            byte[] inp = encrypted.getBytes("utf-8");
            byte[] dec = CipherUtils.decrypt(inp, keyBytes);
            outp = Base64.encodeToString(dec, Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return outp;
    }

    public static String getKsTimeStamp(Context context) {
        return PreferenceUtils.getInstance().getString(context, "UMC_KS_TIME_STAMP");
    }

    public static boolean setKsTimeStamp(Context context, String value) {
        return PreferenceUtils.getInstance().putString(context, "UMC_KS_TIME_STAMP", value);
    }

    public static String getKsNonce(Context context) {
        return PreferenceUtils.getInstance().getString(context, "UMC_KS_CNONCE");
    }

    public static boolean setKsNonce(Context context, String value) {
        return PreferenceUtils.getInstance().putString(context, "UMC_KS_CNONCE", value);
    }

    public static String mapAuthType(String type) {
        // Maps "3" to "1", "4" to "2" and "1" to "3", keeps "8", and turns anything else, null
        // included, into "4"; calling equals on the literal keeps null from throwing.
        return "3".equals(type) ? "1" : ("4".equals(type) ? "2"
                : ("1".equals(type) ? "3" : ("8".equals(type) ? "8" : "4")));
    }

    public static String encryptString(String text, String key) {

        // Both text and key are turned into bytes with the platform default charset, and the
        // result is Base64 without line breaks.
        byte[] encrypted = CipherUtils.encrypt(text.getBytes(), key.getBytes());
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * 根据当前网络返回登录方式: -1 无网络, 3 wap网关, 4 短信, 1 UP方式
     *
     * @param context
     * @return
     */
    public static String getLoginType(Context context) {

        String type = null;

        // Order matters: no network wins, then a WAP connection, then data SMS support; the
        // password type is returned only when none of these hold.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Logger.info("LoginType", "无网络");
            type = UMCSDK.LOGIN_TYPE_NONE;
        } else if (NetworkUtils.TYPE_WAP == NetworkUtils.getNetworkType(context)) {
            Logger.info("LoginType", "wap接入");
            type = UMCSDK.LOGIN_TYPE_WAP;
        } else if (NetworkUtils.isDataSmsAvailable(context)) {
            Logger.info("LoginType", "数据短信");
            type = UMCSDK.LOGIN_TYPE_SMS;
        } else {
            Logger.info("LoginType", "UP方式");
            type = UMCSDK.LOGIN_TYPE_PASSWORD;
        }
        return type;

    }

    /**
     * Returns 0 when data SMS is available and 1 otherwise; freeLogin treats 1 as code 805.
     */
    public static int getSmsAvailability(Context context) {

        if (NetworkUtils.isDataSmsAvailable(context)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Returns "0" when the token cached for this IMSI is non-empty and younger than the limit,
     * else "1"; it reads the same keys that freeLogin checks.
     */
    public static String getImsiCacheState(Context context) {
        String state = "1";
        String imsi = "" + TelephonyUtils.getInstance(context).getImsi();
        String token = PreferenceUtils.getInstance().getString(context, "KEY_IMSI" + imsi);
        long time = PreferenceUtils.getInstance().getLong(context, "KEY_IMSI_TIME" + imsi);
        // a cached entry stays valid for 23 hours
        if (!"".equals(token) && System.currentTimeMillis() - time < 82800000L) {
            state = "0";
        }
        return state;
    }
}
