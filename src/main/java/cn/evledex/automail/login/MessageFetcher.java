/*
 * Requests the server's pending messages for the SIM's IMSI on a new thread. It hands the
 * "messages" array, or the error code and text, to the callback on that thread.
 */
package cn.evledex.automail.login;

import android.content.Context;

import cn.evledex.automail.config.LocalConfigStore;
import cn.evledex.automail.login.callback.JsonConfigCallback;
import cn.evledex.automail.util.ApiUrls;
import cn.evledex.automail.util.ImsiReader;

import org.json.JSONObject;

/**
 * 拉取服务器上待处理的消息
 */
public class MessageFetcher {

    public static void fetchMessages(final Context context, final JsonConfigCallback callback) {
        // Stamped before the request starts, so the time is recorded even when the request fails.
        LocalConfigStore.getInstance().setLastPullTime(context, System.currentTimeMillis());
        final String imsi = ImsiReader.getInstance(context).getImsi();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = ApiUrls.request("messages", "imsi", imsi);
                if (ApiUrls.isOk(answer)) {
                    callback.onConfig(true, "0", "", answer.optJSONArray("messages"));
                } else {
                    callback.onConfig(false, ApiUrls.code(answer), ApiUrls.desc(answer), null);
                }
            }
        }).start();
    }
}
