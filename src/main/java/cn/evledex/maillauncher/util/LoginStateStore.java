package cn.evledex.maillauncher.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import cn.evledex.maillauncher.activity.MainActivity;
import cn.evledex.maillauncher.api.AccountInfo;
import cn.evledex.maillauncher.webview.WebViewActivity;

/**
 * What the login screen was opened for, and what follows a successful login.
 */
public class LoginStateStore {
    /** The mail link the screen was opened with, opened after the login. */
    public static String targetMailLink;
    public static boolean comeFromNotification;
    public static String notificationMid;

    private final Handler handler;
    private final Activity activity;

    public LoginStateStore(Handler handler, Activity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    /**
     * Records the login, announces it (the push service binds the account's uid), then lets the screen finish.
     */
    public void onLoginSuccess(String account, String password) {
        AccountPrefs.setLastLoginTime(System.currentTimeMillis());
        AccountPrefs.setPushUid(account);
        Intent login = new Intent("com.mail139.launcher.USER_LOGIN");
        login.setPackage(activity.getPackageName());
        login.putExtra("phoneNumber", AccountInfo.getUid(account));
        activity.sendBroadcast(login);
        handler.sendEmptyMessage(MainActivity.MSG_DISMISS_LOGINDIALOG_ON_SUCCESS);
    }

    /** Opens the mailbox and closes the login screen. */
    public void finishLogin(Activity screen) {
        screen.startActivity(new Intent(screen, WebViewActivity.class).putExtra("url", AccountInfo.getMailboxUrl()));
        screen.finish();
    }

    public void finishUmcLogin() {
        finishLogin(activity);
    }
}
