/*
 * Reads and writes the SDK's own flags and values in the "automail_local" preferences. Each key
 * has a getter and a setter and a fixed default for when it was never written. Writes use apply,
 * so they reach disk later, but a read in the same process sees them at once.
 * ActionTracker.syncState sends the configured and notified flags, and MessageFetcher stamps the
 * last pull time.
 */
package cn.evledex.automail.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's local state, kept in SharedPreferences.
 */
public class LocalConfigStore {
    private static LocalConfigStore instance;

    public static LocalConfigStore getInstance() {
        if (instance == null) {
            instance = new LocalConfigStore();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("automail_local", Context.MODE_PRIVATE);
    }

    public boolean isConfigured(Context context) {
        // False until the configure button in NativeMailActivationGuide sets it.
        return prefs(context).getBoolean("configured", false);
    }

    public void setConfigured(Context context, boolean configured) {
        prefs(context).edit().putBoolean("configured", configured).apply();
    }

    /** 记录已弹出过通知 */
    public void markNotified(Context context) {
        prefs(context).edit().putBoolean("notified", true).apply();
    }

    public boolean isNotified(Context context) {
        return prefs(context).getBoolean("notified", false);
    }

    /**
     * Undoes markNotified, so isNotified reads false again.
     */
    public void clearNotifyState(Context context) {
        prefs(context).edit().putBoolean("notified", false).apply();
    }

    public void saveAccount(Context context, String account, String password, String uid) {
        prefs(context).edit().putString("account", account).putString("password", password).putString("uid", uid).apply();
    }

    public String getImsi(Context context) {
        // An empty string, not null, when no IMSI has been saved.
        return prefs(context).getString("imsi", "");
    }

    public void saveImsi(Context context, String imsi) {
        prefs(context).edit().putString("imsi", imsi).apply();
    }

    public String getLastMessageId(Context context) {
        return prefs(context).getString("lastMessageId", "");
    }

    public void saveLastMessageId(Context context, String id) {
        prefs(context).edit().putString("lastMessageId", id).apply();
    }

    /** 未设置不再提醒时可以显示通知 */
    public boolean isNotifyEnabled(Context context) {
        // Inverted: true by default and false only after setNoLongerRemind(true). It is kept apart
        // from ConfigManager's server switch of the same name.
        return !prefs(context).getBoolean("noLongerRemind", false);
    }

    public void setNoLongerRemind(Context context, boolean noLongerRemind) {
        prefs(context).edit().putBoolean("noLongerRemind", noLongerRemind).apply();
    }

    /** 每pullRate次拉取请求才真正拉取一次 */
    public int getPullRate(Context context) {
        // The default of 1 means every pull request is carried out.
        return prefs(context).getInt("pullRate", 1);
    }

    public void setPullRate(Context context, int rate) {
        prefs(context).edit().putInt("pullRate", rate).apply();
    }

    public long getLastPullTime(Context context) {
        // 0 when no pull has been recorded.
        return prefs(context).getLong("lastPullTime", 0L);
    }

    public void setLastPullTime(Context context, long time) {
        prefs(context).edit().putLong("lastPullTime", time).apply();
    }

    public String getPoolId(Context context) {
        // Defaults to the text "0", not an empty string.
        return prefs(context).getString("poolId", "0");
    }

    public void savePoolId(Context context, String poolId) {
        prefs(context).edit().putString("poolId", poolId).apply();
    }
}
