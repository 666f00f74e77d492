/*
 * Reads and writes strings and longs in the private "umcsdk" SharedPreferences file; the singleton
 * holds no state, so the Context passed on each call picks the storage.
 */
package mail139.umcsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    private static final PreferenceUtils instance = new PreferenceUtils();

    public static PreferenceUtils getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("umcsdk", Context.MODE_PRIVATE);
    }

    /** "" when absent. */
    public String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public boolean putString(Context context, String key, String value) {
        // commit writes synchronously and returns whether the write reached storage.
        return prefs(context).edit().putString(key, value).commit();
    }

    public long getLong(Context context, String key) {
        // A missing key reads as 0.
        return prefs(context).getLong(key, 0L);
    }

    public boolean putLong(Context context, String key, long value) {
        return prefs(context).edit().putLong(key, value).commit();
    }
}
