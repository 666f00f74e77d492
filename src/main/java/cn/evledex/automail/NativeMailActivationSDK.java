/*
 * Singleton that decides when to prompt the user to configure the mailbox, through a config
 * notification, an activity notification or the AlertActivity dialog. Every public show method
 * first passes isConfigAllowed and needs a non-empty IMSI. The boot and SIM paths then compare
 * that IMSI with the stored one, and on a mismatch save the new IMSI and clear the saved account.
 * UI appears only inside the checkLoginStatus callback; a "210" result clears the account instead.
 * handleMessage parses push payloads and dispatches only messages newer than the stored last id.
 * pendingConfig links a boot without a SIM to a later SIM change.
 */
package cn.evledex.automail;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.evledex.automail.api.ActionTracker;
import cn.evledex.automail.config.ConfigManager;
import cn.evledex.automail.config.LocalConfigStore;
import cn.evledex.automail.login.callback.LoginStatusCallback;
import cn.evledex.automail.push.PushController;
import cn.evledex.automail.push.PushMessageFactory;
import cn.evledex.automail.push.interfaces.MsgCallback;
import cn.evledex.automail.push.message.ActivityMessage;
import cn.evledex.automail.push.message.PushMessage;
import cn.evledex.automail.ui.activity.AlertActivity;
import cn.evledex.automail.ui.activity.LotteryActivity;
import cn.evledex.automail.ui.activity.NativeMailActivationGuide;
import cn.evledex.automail.util.AppHelper;
import cn.evledex.automail.util.DeviceChecker;
import cn.evledex.automail.util.ImsiReader;
import cn.evledex.automail.util.Logger;
import cn.evledex.automail.util.NetworkChecker;
import cn.evledex.automail.util.ResourceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单例主接口
 */
public class NativeMailActivationSDK {

    /**
     * Created on the first getInstance call. Because pendingConfig lives on this one object, it
     * carries state between separate broadcasts in the same process.
     */
    private static NativeMailActivationSDK instance;
    /**
     * Set when boot finds no IMSI. Cleared by a later boot that has an IMSI, or by
     * showConfigDialogChangeCard when the same card is seen, which then shows the deferred boot
     * dialog.
     */
    private boolean pendingConfig = false;

    private NativeMailActivationSDK() {
    }

    public static NativeMailActivationSDK getInstance() {
        if (instance == null) {
            instance = new NativeMailActivationSDK();
        }
        return instance;
    }

    /**
     * 显示一键配置邮箱通知
     */
    public void showConfigNotify(final Context context) {

        if (!isConfigAllowed(context)) {
            return;
        }
        // Without an IMSI the method returns before syncState, so nothing is reported.
        String curImsi = ImsiReader.getInstance(context).getImsi();
        if (TextUtils.isEmpty(curImsi)) {
            return;
        }

        boolean isConfiged = LocalConfigStore.getInstance().isConfigured(context);
        boolean canShowConfigDialog = ConfigManager.getInstance().getConfig(context).isNotifyEnabled();
        // The notification is offered only when the mailbox is not marked configured locally and
        // the remote config enables notifications.
        if (!isConfiged && canShowConfigDialog) {
            // syncState below is called as soon as checkLoginStatus returns, not from inside this
            // callback.
            ActionTracker.getInstance().checkLoginStatus(context, new LoginStatusCallback() {
                @Override
                public void onLoginStatus(boolean requestSucc, String resultStr, String errorMsg, boolean isUseAw, boolean isConfig) {
                    // The notified mark is saved before the notification is built;
                    // showConfigNotification still returns without posting if the local notify
                    // flag is off.
                    if (requestSucc && !isUseAw) {
                        //保存已弹过通知标记
                        LocalConfigStore.getInstance().markNotified(context);
                        ActionTracker.getInstance().reportAction(context, 2);
                        showConfigNotification(context);
                    } else if (!TextUtils.isEmpty(resultStr) && resultStr.equals("210")) {
                        LocalConfigStore.getInstance().saveAccount(context, "", "", "");
                    }
                }
            });
        }

        //无论前面是什么结果，都要执行一次。
        ActionTracker.getInstance().syncState(context);
    }

    /**
     * 显示信息流
     */
    public void showActivityNotify(final Context context, final ActivityMessage signMessage) {

        if (!isConfigAllowed(context)) {
            return;
        }
        String curImsi = ImsiReader.getInstance(context).getImsi();
        if (TextUtils.isEmpty(curImsi)) {
            return;
        }

        boolean canShowConfigDialog = ConfigManager.getInstance().getConfig(context).isNotifyEnabled();
        // Unlike showConfigNotify, this does not check the local configured flag, so activity
        // messages are shown even on configured devices.
        if (canShowConfigDialog) {
            ActionTracker.getInstance().checkLoginStatus(context, new LoginStatusCallback() {
                @Override
                public void onLoginStatus(boolean requestSucc, String resultStr, String errorMsg, boolean isUseAw, boolean isConfig) {
                    if (requestSucc && !isUseAw) {
                        //保存已弹过通知标记
                        LocalConfigStore.getInstance().markNotified(context);
                        // Reported through reportActivityAction with code 1, not reportAction.
                        ActionTracker.getInstance().reportActivityAction(context, 1);
                        postActivityNotify(context, signMessage);
                    } else if (!TextUtils.isEmpty(resultStr) && resultStr.equals("210")) {
                        LocalConfigStore.getInstance().saveAccount(context, "", "", "");
                    }
                }
            });
        }

        //无论前面是什么结果，都要执行一次。
        ActionTracker.getInstance().syncState(context);
    }

    /**
     * 显示开机或sim卡变化时一键配置邮箱
     */
    public void showConfigDialogPowerOn(Context context) {

        if (!isConfigAllowed(context)) {
            return;
        }
        String curImsi = ImsiReader.getInstance(context).getImsi();
        if (TextUtils.isEmpty(curImsi)) {
            Log.d("NativeMailActivationSDK", "开机时找不到SIM卡");
            // The boot prompt is deferred. showConfigDialogChangeCard shows it once the SIM is
            // readable and matches the stored IMSI.
            pendingConfig = true;
            return;
        }
        pendingConfig = false;

        boolean config = true;
        String localImsi = LocalConfigStore.getInstance().getImsi(context);
        // curImsi is non-empty here, so a null or empty stored IMSI also counts as a card change.
        // On the first boot after install there is no stored value, so the type 2 (SIM change)
        // dialog is used.
        if (!curImsi.equals(localImsi)) {//imsi改变，卡变化
            Log.d("NativeMailActivationSDK", "当期手机卡IMSI跟之前的IMSI不一致，手机换卡！" + "  curIMSI = " + curImsi + "  localIMSI = " + localImsi);
            LocalConfigStore.getInstance().saveImsi(context, curImsi);
            LocalConfigStore.getInstance().saveAccount(context, "", "", "");
            config = false;
        } else {
            Log.d("NativeMailActivationSDK", "卡存在，开机启动" + " curIMSI = " + curImsi + "  localIMSI = " + localImsi);
        }

        // Type 2 selects the SIM-change switch in showConfigDialog, and type 1 the power-on
        // switch.
        if (!config) {
            showConfigDialog(context, 2);
        } else {
            showConfigDialog(context, 1);
        }

        //无论前面是什么结果，都要执行一次。
        ActionTracker.getInstance().syncState(context);
    }

    /**
     * 显示sim卡拔出或插入后一键配置邮箱
     */
    public void showConfigDialogChangeCard(Context context) {

        if (!isConfigAllowed(context)) {
            return;
        }
        String curImsi = ImsiReader.getInstance(context).getImsi();
        // A removed card returns here and leaves pendingConfig unchanged, so a deferred boot
        // prompt survives until a card is read.
        if (TextUtils.isEmpty(curImsi)) {
            Log.d("NativeMailActivationSDK", "手机卡拔出或手机卡不存在");
            return;
        }

        boolean config = true;
        String localImsi = LocalConfigStore.getInstance().getImsi(context);
        if (!curImsi.equals(localImsi)) {//imsi改变，卡变化
            Log.d("NativeMailActivationSDK", "当期手机卡IMSI跟之前的IMSI不一致，手机换卡！");
            LocalConfigStore.getInstance().saveImsi(context, curImsi);
            LocalConfigStore.getInstance().saveAccount(context, "", "", "");
            config = false;
        } else {
            Log.d("NativeMailActivationSDK", "同一手机卡");
            // The deferred boot dialog is shown only once, because the flag is cleared before the
            // call.
            if (pendingConfig) {
                pendingConfig = false;
                showConfigDialog(context, 1);
            }
        }

        if (!config) {
            // For a new card the type 2 dialog is shown. pendingConfig is not touched on this
            // path.
            showConfigDialog(context, 2);
        }

        //无论前面是什么结果，都要执行一次。
        ActionTracker.getInstance().syncState(context);
    }

    /**
     * Clears the account and the configured flag. The notification and dialog paths check that
     * flag, so they can prompt again afterwards.
     */
    public void clearLocalSaveInfo(Context context) {
        LocalConfigStore.getInstance().saveAccount(context, "", "", "");
        LocalConfigStore.getInstance().setConfigured(context, false);
    }

    public void bindPNSUid(Context context, String uid) {
        ActionTracker.getInstance().bindUid(context, uid);
    }

    /**
     * Expects a JSON object whose "config" value, as a string, parses as a JSON array. It returns
     * false on a parse error or a missing or empty array. Otherwise it returns true, even if no
     * message was dispatched.
     */
    public boolean handleMessage(Context context, String msg) {
        JSONObject message = null;
        JSONArray config = null;
        try {
            message = new JSONObject(msg);
            String temp = message.optString("config");
            if (!TextUtils.isEmpty(temp)) {
                config = new JSONArray(temp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (message == null || config == null || config.length() == 0) {
            return false;
        }

        // lastId starts at the stored id and rises to the highest pool id seen in this batch.
        String lastId = LocalConfigStore.getInstance().getLastMessageId(context);
        for (int i = 0; i < config.length(); i++) {
            JSONObject jObj = config.optJSONObject(i);
            Log.d("handleMessage", "msgObject = " + jObj.toString());
            PushMessage m = PushMessageFactory.getInstance().createMessage(jObj);
            if (m != null) {
                // Pool ids are compared as parsed integers, not as strings.
                int tempid = PushController.parsePoolId(m.getPoolId());
                if (tempid > PushController.parsePoolId(lastId)) {
                    lastId = m.getPoolId();
                }
                // The stored id is re-read each pass but saved only after the loop, so every
                // message newer than the stored id is dispatched whatever its order. Example:
                // stored "5", batch ids 7 then 6, both dispatched, then "7" saved.
                int localId = PushController.parsePoolId(LocalConfigStore.getInstance().getLastMessageId(context));
                Log.i("handleMessage", "tempid is " + tempid + ", lastid is " + localId);
                if (tempid > localId) {
                    PushController.getInstance().dispatchMessage(context, m);
                }
            }
        }
        // Saving is skipped when no id is known, leaving the stored value as it was.
        if (!TextUtils.isEmpty(lastId)) {
            LocalConfigStore.getInstance().saveLastMessageId(context, lastId);
        }
        return true;
    }

    /**
     * Uses the local notify flag, not the remote switch checked by the callers. Tapping the
     * content or the action button opens NativeMailActivationGuide through the same pending
     * intent.
     */
    final void showConfigNotification(Context context) {
        boolean isConfiged = LocalConfigStore.getInstance().isNotifyEnabled(context);
        if (!isConfiged) {
            return;
        }

        int bgIcon = ResourceHelper.getResourceId(context, "automailsdk_notify_download", ResourceHelper.ResourceType.Drawable);
        int icon = ResourceHelper.getResourceId(context, "automailsdk_notify_icon", ResourceHelper.ResourceType.Drawable);
        int btnIcon = ResourceHelper.getResourceId(context, "automailsdk_notify_config", ResourceHelper.ResourceType.Drawable);
        int btnNoCfgIcon = ResourceHelper.getResourceId(context, "automailsdk_notify_download", ResourceHelper.ResourceType.Drawable);

        String title = "中国移动邮箱配置";
        String content = "中国移动将自动为您配置139邮箱，系统通过短信验证，但不会产生额外费用。";
        String action = "手机号配置邮箱";
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                icon);

        // Request code 1 with FLAG_UPDATE_CURRENT updates an existing matching pending intent in
        // place rather than creating another one.
        PendingIntent pIntent = PendingIntent.getActivity(context, 1,
                NativeMailActivationGuide.createIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setLargeIcon(largeIcon)
                .setContentTitle(title).setContentText(content).setContentIntent(pIntent)
                .setWhen(System.currentTimeMillis()).setTicker("一键配置139邮箱")
                .setPriority(Notification.PRIORITY_DEFAULT)//设置该通知优先级
                .setSmallIcon(icon)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .addAction(btnIcon, action, pIntent)
                .setDeleteIntent(PendingIntent.getBroadcast(context,
                        2,
                        new Intent(context, NativeMailActivationReceiver.class).setAction("auto_fill.intent.action.NOTIFICATION_CLEAR"),
                        0));
        Notification noti = builder.build();
        // Plain assignment replaces the builder's flags with FLAG_SHOW_LIGHTS alone.
        noti.flags = Notification.FLAG_SHOW_LIGHTS;
        // Id 200 is shared with postActivityNotify and clearConfigNotify, so each posting replaces
        // the other, and clearConfigNotify removes whichever is showing.
        manager.notify(200, noti);
    }

    /**
     * 显示一键配置邮箱对话框
     */
    private void showConfigDialog(final Context context, final int dialogType) {
        // dialogType 1 means boot and 2 means SIM change; any other value leaves the switch false
        // and shows nothing.
        boolean isConfiged = LocalConfigStore.getInstance().isConfigured(context);

        //接口配置开关
        boolean canShowConfigDialog = false;
        if (dialogType == 1) {//开机
            canShowConfigDialog = ConfigManager.getInstance().getConfig(context).isPowerOnDialogEnabled();
        } else if (dialogType == 2) {//sim卡变化
            canShowConfigDialog = ConfigManager.getInstance().getConfig(context).isChangeCardDialogEnabled();
        }

        if (!isConfiged && canShowConfigDialog) {
            ActionTracker.getInstance().checkLoginStatus(context, new LoginStatusCallback() {
                @Override
                public void onLoginStatus(boolean requestSucc, String resultStr, String errorMsg, boolean isUseAw, boolean isConfig) {
                    Log.d("NativeMailActivationSDK", "showConfigDialog" + " success = " + requestSucc + "  isLogin = " + isUseAw + "  isUseEmailClient = " + isConfig);
                    // Unlike the notification paths, the dialog also requires isConfig to be
                    // false. Boot dialogs report 1 and SIM-change dialogs report 4.
                    if (requestSucc && !isUseAw && !isConfig) {
                        LocalConfigStore.getInstance().markNotified(context);
                        if (dialogType == 1) {
                            ActionTracker.getInstance().reportAction(context, 1);
                        } else if (dialogType == 2) {
                            ActionTracker.getInstance().reportAction(context, 4);
                        }
                        Intent intent = new Intent(context, AlertActivity.class);
                        // The context may not be an activity, for example a receiver context, so a
                        // new task is required to start AlertActivity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else if (!TextUtils.isEmpty(resultStr) && resultStr.equals("210")) {
                        LocalConfigStore.getInstance().saveAccount(context, "", "", "");
                    }
                }
            });
        }
    }

    /**
     * 通知栏显示
     */
    private void postActivityNotify(Context context, ActivityMessage m) {
        // When the local notify flag is off, notification 200 is cancelled and the notify state
        // cleared first; the notification below is posted either way.
        if (!LocalConfigStore.getInstance().isNotifyEnabled(context)) {
            clearConfigNotify(context);
        }
        String title = m.getTitle();
        String content = m.getContent();
        String url = m.getUrl();
        int icon = ResourceHelper.getResourceId(context, "automailsdk_notify_icon", ResourceHelper.ResourceType.Drawable);
        int btnIcon = ResourceHelper.getResourceId(context, "automailsdk_notify_config", ResourceHelper.ResourceType.Drawable);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                icon);

        Intent intent = LotteryActivity.createIntent(context);
        // LotteryActivity receives the message URL under the "URL" extra.
        intent.putExtra("URL", url);
        PendingIntent pIntent = PendingIntent.getActivity(context,
                1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setLargeIcon(largeIcon)
                .setContentTitle(title).setContentText(content).setContentIntent(pIntent)
                .setWhen(System.currentTimeMillis()).setTicker(title)
                .setPriority(Notification.PRIORITY_DEFAULT)//设置该通知优先级
                .setSmallIcon(icon)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .addAction(btnIcon, title, pIntent)
                .setDeleteIntent(PendingIntent.getBroadcast(context,
                        2,
                        new Intent(context, NativeMailActivationReceiver.class).setAction("auto_fill.intent.action.NOTIFICATION_CLEAR"),
                        0));
        Notification noti = builder.build();
        noti.flags = Notification.FLAG_SHOW_LIGHTS;
        manager.notify(200, noti);
    }

    /**
     * Unlike pullMessage, this does not check for an unsupported device.
     */
    public void pullActivityMessage(Context context, MsgCallback callback, boolean lottery) {
        PushController.getInstance().pullLotteryMessages(context, callback, lottery);
    }

    public void pullMessage(Context context, MsgCallback callback) {
        if (!DeviceChecker.isUnsupportedDevice()) {
            PushController.getInstance().pullMessages(context, callback);
        }
    }

    public void clearConfigNotify(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(200);
        LocalConfigStore.getInstance().clearNotifyState(context);
    }

    /**
     * The checks run from cheapest to most specific. Only the API level below 18 case reports
     * device info, with code 1, and the final answer is whether the network is suitable.
     */
    private boolean isConfigAllowed(Context context) {
        if (DeviceChecker.isUnsupportedDevice()) {
            Logger.log("NativeMailActivationSDK", "brand: " + Build.BRAND + "  model: " + Build.MODEL + " version: " + Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT);
            return false;
        }

        if (AppHelper.isExcluded(context)) {
            return false;
        }

        if (TextUtils.isEmpty(AppHelper.getSimOperator(context))) {
            return false;
        }

        //判定系统版本
        if (Build.VERSION.SDK_INT < 18) {
            String msg = "brand: " + Build.BRAND + "  model: " + Build.MODEL + " version: " + Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT;
            ActionTracker.getInstance().reportDeviceInfo(context, 1, msg);
            return false;
        }

        if (NetworkChecker.isNetworkSuitable(context)) {
            return true;
        }

        return false;
    }

    /**
     * Records the current IMSI without showing anything. On a change it saves the IMSI and clears
     * the account, and it calls syncState only when a SIM is readable.
     */
    public void init(Context context) {
        if (DeviceChecker.isUnsupportedDevice()) {
            Logger.log("NativeMailActivationSDK", "brand: " + Build.BRAND + "  model: " + Build.MODEL + " version: " + Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT);
            return;
        }

        String simImsi = ImsiReader.getInstance(context).getImsi();
        if (!TextUtils.isEmpty(simImsi)) {
            String cmImsi = LocalConfigStore.getInstance().getImsi(context);
            if (!simImsi.equals(cmImsi)) {
                LocalConfigStore.getInstance().saveImsi(context, simImsi);
                LocalConfigStore.getInstance().saveAccount(context, "", "", "");
            }
            ActionTracker.getInstance().syncState(context);
        }
    }

}
