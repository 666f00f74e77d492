/*
 * Sends the SDK's status query, usage reports, uid binding and state sync to the automail server
 * through ApiUrls.request, each on a new thread so no caller waits on the network. The IMSI is
 * read on the caller's thread before the thread starts and goes out as the "imsi" parameter of
 * every call. Most calls go through send and drop the answer. checkLoginStatus hands its answer to
 * a callback on the worker thread, and syncState stores an accepted answer through ConfigManager.
 */
package cn.evledex.automail.api;

import android.content.Context;

import cn.evledex.automail.config.ConfigManager;
import cn.evledex.automail.config.LocalConfigStore;
import cn.evledex.automail.login.callback.LoginStatusCallback;
import cn.evledex.automail.util.ApiUrls;
import cn.evledex.automail.util.ImsiReader;

import org.json.JSONObject;

/**
 * The SDK's calls to the automail server; each runs off the main thread.
 */
public class ActionTracker {
    /**
     * Created on the first getInstance call; ActionTracker has no fields, so each call takes
     * everything it needs from its arguments.
     */
    private static ActionTracker instance;

    public static ActionTracker getInstance() {
        if (instance == null) {
            instance = new ActionTracker();
        }
        return instance;
    }

    /**
     * The answer is dropped, including a null from a failed request, so the caller never learns
     * whether it worked; params are name/value pairs in order, e.g. "imsi", x, "uid", y.
     */
    private static void send(final String call, final String... params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiUrls.request(call, params);
            }
        }).start();
    }

    private static String imsi(Context context) {
        return ImsiReader.getInstance(context).getImsi();
    }

    /**
     * Asks whether the SIM's user is signed in and has configured the mailbox.
     */
    public void checkLoginStatus(Context context, final LoginStatusCallback callback) {
        final String imsi = imsi(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = ApiUrls.request("status", "imsi", imsi);
                // Runs on the worker thread, so a UI callback must post to the main thread itself;
                // on a failed request answer is null, giving isOk false, code "-1", the network
                // error text and both flags false.
                callback.onLoginStatus(ApiUrls.isOk(answer), ApiUrls.code(answer), ApiUrls.desc(answer),
                        answer != null && answer.optBoolean("isLogin"), answer != null && answer.optBoolean("isConfig"));
            }
        }).start();
    }

    public void reportAction(Context context, int action) {
        // The three report calls differ only in "kind" (action, activity, device); the int goes
        // out as decimal text, e.g. 3 becomes "3".
        send("report", "imsi", imsi(context), "kind", "action", "value", String.valueOf(action));
    }

    public void reportActivityAction(Context context, int action) {
        send("report", "imsi", imsi(context), "kind", "activity", "value", String.valueOf(action));
    }

    public void reportDeviceInfo(Context context, int type, String info) {
        send("report", "imsi", imsi(context), "kind", "device", "value", String.valueOf(type), "info", info);
    }

    public void bindUid(Context context, String uid) {
        send("bind", "imsi", imsi(context), "uid", uid);
    }

    /**
     * Tells the server the local state and keeps the switches it answers with.
     */
    public void syncState(final Context context) {
        final String imsi = imsi(context);
        // Both flags are read now on the caller's thread and sent as the text "true" or "false".
        final String configured = String.valueOf(LocalConfigStore.getInstance().isConfigured(context));
        final String notified = String.valueOf(LocalConfigStore.getInstance().isNotified(context));
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = ApiUrls.request("sync", "imsi", imsi, "configured", configured, "notified", notified);
                // Only an answer with code "0" is stored; a failed or null answer leaves the saved
                // switches as they were.
                if (ApiUrls.isOk(answer)) {
                    ConfigManager.getInstance().saveConfig(context, answer);
                }
            }
        }).start();
    }
}
