/*
 * Stores and reads long values by key in the "automail_prefs" preferences. A key that was never
 * written reads as 0, as LotteryActivity's join time does before the first visit.
 */
package cn.evledex.automail.prefs;

import android.content.Context;

public class PreferenceStore {
    private static PreferenceStore instance;

    public static PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    public long getLong(Context context, String key) {
        return context.getSharedPreferences("automail_prefs", Context.MODE_PRIVATE).getLong(key, 0L);
    }

    public void putLong(Context context, String key, long value) {
        context.getSharedPreferences("automail_prefs", Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
