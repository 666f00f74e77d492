package cn.evledex.automail.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The automail server's address and calls, and the application's meta-data values.
 */
public class ApiUrls {
    /** The production server; the system property mail139.server points the SDK at another one. */
    private static final String SERVER = "http://automail.example:8080";

    public static String baseUrl() {
        return System.getProperty("mail139.server", SERVER) + "/automail/";
    }

    public static Object getValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * GETs a call of the server with the given name/value pairs; null when the server cannot be reached
     * or does not answer JSON. Runs on the caller's thread.
     */
    public static JSONObject request(String call, String... params) {
        try {
            StringBuilder url = new StringBuilder(baseUrl()).append(call).append('?');
            for (int i = 0; i + 1 < params.length; i += 2) {
                url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "utf-8")).append('&');
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(out.toString("utf-8"));
        } catch (Exception e) {
            Log.w("ApiUrls", call + " failed: " + e);
            return null;
        }
    }

    public static boolean isOk(JSONObject answer) {
        return "0".equals(code(answer));
    }

    public static String code(JSONObject answer) {
        return answer == null ? "-1" : answer.optString("code");
    }

    public static String desc(JSONObject answer) {
        return answer == null ? "网络连接异常" : answer.optString("desc");
    }
}
