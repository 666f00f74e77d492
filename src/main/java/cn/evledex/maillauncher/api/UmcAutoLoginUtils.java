/*
 * Runs a one-tap login with the phone's own number through UMCSDK and reports the outcome to the
 * login screen's handler as a message. start first asks the screen to show its login dialog, then
 * waits for the SDK callback. The callback posts exactly one of three results: failed, bad number
 * info, or success. On success it stores the number and saves a session whose mailbox URL carries
 * the SDK's session id.
 */
package cn.evledex.maillauncher.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.evledex.maillauncher.activity.MainActivity;
import cn.evledex.maillauncher.util.AccountPrefs;

import mail139.umcsdk.UMCSDK;
import mail139.umcsdk.interfaces.CallbackGetAuthToken;

/**
 * One-tap login with the phone's own number through UMCSDK; answers the login screen's handler.
 */
public class UmcAutoLoginUtils {
    private final Handler handler;
    private final Activity activity;

    public UmcAutoLoginUtils(Handler handler, Activity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    public void start() {
        // Sent before autoLogin so the dialog is already up while the SDK works.
        handler.sendEmptyMessage(MainActivity.MSG_SHOW_LOGINDIALOG);
        UMCSDK.getInstance().autoLogin(activity.getApplicationContext(), new CallbackGetAuthToken() {
            @Override
            public void onCallback(boolean success, String message, String errorMessage, String msisdn, String sessionID,
                                   String authToken, String spToken, String rsKey, String rsTime, String cAuthToken) {
                // Sending through the handler delivers the result on the handler's thread,
                // whichever thread the SDK calls back on.
                Message msg = Message.obtain();
                if (!success) {
                    msg.what = MainActivity.MSG_UMC_AUTO_LOGIN_FAILED;
                    msg.obj = errorMessage;
                } else if (TextUtils.isEmpty(msisdn) || TextUtils.isEmpty(sessionID)) {
                    msg.what = MainActivity.MSG_UMC_AUTO_LOGIN_INFO_ERROR;
                    msg.obj = "本机号码信息有误，请使用其他方式登录";
                } else {
                    // the signed-in account's id, which logOut takes
                    AccountPrefs.saveUmcToken(msisdn);
                    // For example, a sessionID of "abc" gives serverUrl() + "/mail/box?sid=abc".
                    AccountInfo.saveSession(msisdn, msisdn, MailLoginManager.serverUrl() + "/mail/box?sid=" + sessionID);
                    msg.what = MainActivity.MSG_UMC_AUTO_LOGIN_SUCCESS;
                    msg.obj = msisdn;
                }
                handler.sendMessage(msg);
            }
        });
    }
}
