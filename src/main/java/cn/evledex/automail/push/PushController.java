/*
 * Pulls push messages from the server, turns each JSON entry into a typed message through
 * PushMessageFactory, and acts on it. There are two pull paths. pullMessages is throttled by a
 * two-minute gap and a call counter. pullLotteryMessages can skip fetching until 23 hours have
 * passed, and dispatches only ids newer than the stored one. Both let an optional MsgCallback
 * claim each message first; unclaimed ones go to dispatchMessage. That method switches on the
 * message subclass and its type code, and moves UI work to the main thread. The last handled id is
 * persisted through LocalConfigStore.
 */
package cn.evledex.automail.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.evledex.automail.NativeMailActivationSDK;
import cn.evledex.automail.prefs.PreferenceStore;
import cn.evledex.automail.config.LocalConfigStore;
import cn.evledex.automail.login.MessageFetcher;
import cn.evledex.automail.login.callback.JsonConfigCallback;
import cn.evledex.automail.push.interfaces.MsgCallback;
import cn.evledex.automail.push.message.ActivityMessage;
import cn.evledex.automail.push.message.ClearMessage;
import cn.evledex.automail.push.message.ConfigMessage;
import cn.evledex.automail.push.message.ControlMessage;
import cn.evledex.automail.push.message.PushMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;

public class PushController {
    /**
     * Counts the pullMessages calls that passed the two-minute gate since the last fetch. Being
     * static, it is shared by every caller for the life of the process and is not persisted.
     */
    private static int pullCount = 0;
    private static PushController instance;

    /**
     * Created lazily on the first call; later calls return the same object.
     */
    public static PushController getInstance() {
        if (instance == null) {
            instance = new PushController();
        }
        return instance;
    }

    /**
     * 切到UI主线程运行.
     *
     * @param runnable 执行体
     */
    private void runOnUiThread(Runnable runnable) {
        // Compares the current thread id with the main looper's thread. On the main thread the
        // runnable runs at once and synchronously; otherwise it is posted and runs later, after
        // this method has returned.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            Log.d("MsgController", "是UI主线程");
            runnable.run();
        } else {
            Log.d("MsgController", "不是UI主线程");
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Acts on one parsed message by its class and type code. ConfigMessage 1 shows a dialog and 2
     * a notification. ControlMessage 1 stores a new pull rate and 2 only logs. ClearMessage 1
     * blanks the saved account and 2 resets the no-longer-remind flag. ActivityMessage 2 shows an
     * activity notification. Any other code, a null message or another class such as the factory's
     * generic message does nothing. Only the UI cases go through runOnUiThread, so the store
     * updates happen on the calling thread.
     */
    public void dispatchMessage(Context context, PushMessage message) {
        if (message != null) {
            if (message instanceof ConfigMessage) {
                ConfigMessage msg = (ConfigMessage) message;
                int configType = msg.getConfigType();
                switch (configType) {
                    case 1:
                        Log.d("IReceiverGetMessage", "触发弹出框");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                NativeMailActivationSDK.getInstance().showConfigDialogPowerOn(context);
                            }
                        });
                        break;

                    case 2:
                        Log.d("IReceiverGetMessage", "触发通知栏");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                NativeMailActivationSDK.getInstance().showConfigNotify(context);
                            }
                        });
                        break;

                    default:
                        break;
                }

            } else if (message instanceof ControlMessage) {
                ControlMessage msg = (ControlMessage) message;
                int controlType = msg.getControlType();
                String value = msg.getValue();
                switch (controlType) {
                    case 1:
                        // Integer.valueOf throws NumberFormatException for a non-numeric or null
                        // value, and nothing here catches it, so it reaches the caller of
                        // dispatchMessage. A rate of 0 or below is ignored and the stored rate is
                        // kept.
                        int rate = Integer.valueOf(value);
                        if (rate > 0) {
                            Log.d("IReceiverGetMessage", "更新 rate" + rate);
                            LocalConfigStore.getInstance().setPullRate(context, rate);
                        }
                        break;

                    case 2:
                        Log.d("IReceiverGetMessage", "配置信息同步");
                        break;

                    default:
                        break;
                }
            } else if (message instanceof ClearMessage) {
                ClearMessage msg = (ClearMessage) message;
                int clearType = msg.getClearType();
                switch (clearType) {
                    case 1:
                        Log.d("IReceiverGetMessage", "清除账户密码消息");
                        LocalConfigStore.getInstance().saveAccount(context, "", "", "");
                        break;

                    case 2:
                        Log.d("IReceiverGetMessage", "清除本地不再提醒标记消息");
                        LocalConfigStore.getInstance().setNoLongerRemind(context, false);
                        break;
                }

            } else if (message instanceof ActivityMessage) {
                // Declared final so the anonymous Runnable can capture it; the notification
                // receives the whole message object, not only its type.
                final ActivityMessage activityMessage = (ActivityMessage) message;
                int activityType = activityMessage.getActivityType();
                switch (activityType) {
                    case 2:
                        Log.d("IReceiverGetMessage", "触发活动通知栏");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NativeMailActivationSDK.getInstance().showActivityNotify(context, activityMessage);
                            }
                        });
                        break;
                }
            }
        }
    }

    /**
     * A message id as a number: an empty or non-numeric id counts as 0, so it is never newer than a stored one.
     */
    public static int parsePoolId(String poolId) {
        try {
            return Integer.parseInt(poolId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Fetches only when at least two minutes (120,000 ms) have passed since the stored last pull
     * time and pullCount reaches the stored pull rate. With a rate of 3, three calls that pass the
     * time gate leave pullCount at 1, 2, then 3; the third call fetches and resets the count to 0.
     * A rate of 1 fetches on every such call, and a rate of 0 or less never fetches.
     */
    public void pullMessages(Context context, MsgCallback callback) {
        long lastPullTime = LocalConfigStore.getInstance().getLastPullTime(context);
        long current = Calendar.getInstance().getTimeInMillis();
        long interval = current - lastPullTime;
        // 拉取消息最短间隔2分钟
        if (interval >= 2 * 60 * 1000) {
            int pullRate = LocalConfigStore.getInstance().getPullRate(context);
            // 计数达到pullRate时才真正拉取一次
            if (pullCount < pullRate) {
                pullCount = pullCount + 1;
            } else {
                pullCount = 1;
            }
            Log.d("IReceiverGetMessage", "pullTimes = " + pullCount + "  pullRate = " + pullRate);
            if (pullCount == pullRate) {
                pullCount = 0;

                MessageFetcher.fetchMessages(context, new JsonConfigCallback() {

                    @Override
                    public void onConfig(boolean isOk, String errCode, String errDesc, JSONArray jsonArray) {
                        // A failed fetch or an empty array changes nothing, including the stored
                        // id.
                        if (isOk) {
                            if (jsonArray != null && jsonArray.length() > 0) {
                                Log.d("IReceiverGetMessage", "" + jsonArray.length());
                                // Ends up as the poolId of the last non-null message in array
                                // order, whatever its value, so the server's ordering decides what
                                // is saved. It stays empty if no entry produced a message.
                                String poolId = "";
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    Log.d("IReceiverGetMessage", "jsonObject = " + jsonObject.toString());
                                    PushMessage message = PushMessageFactory.getInstance().createMessage(jsonObject);
                                    if (message != null) {
                                        // 记录最后拉取到的消息id
                                        poolId = message.getPoolId();
                                        // 自定义消息处理
                                        boolean isCustomHandle = false;
                                        // Returning true from onHandleMessage claims the message
                                        // and skips the built-in dispatch; without a callback
                                        // every message is dispatched.
                                        if (callback != null) {
                                            isCustomHandle = callback.onHandleMessage(message.getType(), message.getBody());
                                        }
                                        if (!isCustomHandle) {
                                            dispatchMessage(context, message);
                                        }
                                    }
                                }
                                // No id comparison filters messages on this path. Every parsed
                                // message is offered for handling, and the last id is saved even
                                // if it is lower than the stored one.
                                if (!TextUtils.isEmpty(poolId)) {
                                    LocalConfigStore.getInstance().savePoolId(context, poolId);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches without the pull counter. With isHourGap true, it returns early unless 23 hours
     * (82,800,000 ms) have passed since the time stored under KEY_LOTTERY_JOIN_TIME; with false it
     * always fetches. A message is dispatched only when it is unclaimed and its id is newer than
     * the stored one.
     */
    public void pullLotteryMessages(Context context, MsgCallback callback, boolean isHourGap) {
        if (isHourGap) {
            long lastCheckTime = PreferenceStore.getInstance().getLong(context, "KEY_LOTTERY_JOIN_TIME");
            long current = Calendar.getInstance().getTimeInMillis();
            long interval = current - lastCheckTime;
            // 距上次记录时间不足23小时则不拉取
            if (interval < 23 * 60 * 60 * 1000) {
                return;
            }
        }

        MessageFetcher.fetchMessages(context, new JsonConfigCallback() {

            @Override
            public void onConfig(boolean isOk, String errCode, String errDesc, JSONArray jsonArray) {
                if (isOk) {
                    if (jsonArray != null && jsonArray.length() > 0) {
                        Log.d("IReceiverGetMessage", "" + jsonArray.length());
                        // Starts from the stored id, so the saved value never drops below it even
                        // when the whole batch is older.
                        String poolId = LocalConfigStore.getInstance().getPoolId(context);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            Log.d("IReceiverGetMessage", "jsonObject = " + jsonObject.toString());
                            PushMessage message = PushMessageFactory.getInstance().createMessage(jsonObject);
                            if (message != null) {
                                // 自定义消息处理
                                boolean isCustomHandle = false;
                                if (callback != null) {
                                    // The callback sees every parsed message, including ones older
                                    // than the stored id that will not be dispatched; its result
                                    // matters only for newer ones.
                                    isCustomHandle = callback.onHandleMessage(message.getType(), message.getBody());
                                }
                                // Example: stored id 10 and a batch with ids 9, 12, 11. Id 9 is
                                // skipped; 12 and 11 are dispatched; poolId becomes 12 and stays
                                // there, so 12 is saved. Ids that fail to parse count as 0 and are
                                // dispatched only if the stored id is below 0.
                                int lastPoolId = parsePoolId(message.getPoolId());
                                // Re-read for every entry, but the store is written only after the
                                // loop, so within one batch it equals the id stored before the
                                // fetch.
                                int localPoolId = parsePoolId(LocalConfigStore.getInstance().getPoolId(context));
                                // 记录拉取到的最大消息id
                                if (lastPoolId > parsePoolId(poolId)) {
                                    poolId = message.getPoolId();
                                }
                                if (!isCustomHandle && lastPoolId > localPoolId) {
                                    dispatchMessage(context, message);
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(poolId)) {
                            // Saves the highest id seen, even if that message was not dispatched.
                            LocalConfigStore.getInstance().savePoolId(context, poolId);
                        }
                    }
                }
            }
        });
    }

}
