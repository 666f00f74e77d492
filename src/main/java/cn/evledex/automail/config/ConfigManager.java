/*
 * Keeps three server-controlled switches (notification, power-on dialog and change-card dialog) in
 * the "automail_config" preferences and reads them back as an immutable Config. Each switch is
 * true until an answer names it. saveConfig merges an answer over the current values, and
 * getConfig and saveConfig share nothing but that preference file.
 */
package cn.evledex.automail.config;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The server's switches for the dialogs and the notification, kept locally between syncs.
 */
public class ConfigManager {
    private static ConfigManager instance;

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("automail_config", Context.MODE_PRIVATE);
    }

    public Config getConfig(Context context) {
        SharedPreferences prefs = prefs(context);
        // With nothing saved yet, all three switches read as on.
        return new Config(prefs.getBoolean("notify", true), prefs.getBoolean("powerOn", true), prefs.getBoolean("changeCard", true));
    }

    /** Keeps the switches of a server answer; a switch it does not name keeps its value. */
    public void saveConfig(Context context, JSONObject switches) {
        // The current values are read first so that a key missing from the answer is rewritten
        // with its old value instead of being reset. Example: stored notify=false, answer
        // {"notify":true} gives notify=true and leaves powerOn and changeCard unchanged.
        Config old = getConfig(context);
        prefs(context).edit()
                .putBoolean("notify", switches.optBoolean("notify", old.notify))
                .putBoolean("powerOn", switches.optBoolean("powerOn", old.powerOn))
                .putBoolean("changeCard", switches.optBoolean("changeCard", old.changeCard))
                .apply();
    }

    public static class Config {
        private final boolean notify;
        private final boolean powerOn;
        private final boolean changeCard;

        Config(boolean notify, boolean powerOn, boolean changeCard) {
            this.notify = notify;
            this.powerOn = powerOn;
            this.changeCard = changeCard;
        }

        public boolean isNotifyEnabled() {
            return notify;
        }

        public boolean isPowerOnDialogEnabled() {
            return powerOn;
        }

        public boolean isChangeCardDialogEnabled() {
            return changeCard;
        }
    }
}
