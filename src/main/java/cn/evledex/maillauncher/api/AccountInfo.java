package cn.evledex.maillauncher.api;

import android.content.Context;
import android.content.SharedPreferences;

import cn.evledex.maillauncher.MailLauncherApplication;
import cn.evledex.maillauncher.util.AccountValidator;

/**
 * The signed-in session's mailbox, and the uid (the phone number) behind each account that has signed in.
 */
public class AccountInfo {
    private static String mailboxUrl;

    private static SharedPreferences prefs() {
        return MailLauncherApplication.getInstance().getSharedPreferences("account_uids", Context.MODE_PRIVATE);
    }

    static void saveSession(String account, String uid, String url) {
        mailboxUrl = url;
        prefs().edit().putString(account, uid).apply();
    }

    public static String getMailboxUrl() {
        return mailboxUrl;
    }

    public static void clearSession() {
        mailboxUrl = null;
    }

    /** The uid of an account: the one the server gave at its sign-in, else the account itself when it is a phone number. */
    public static String getUid(String account) {
        if (account == null) {
            return "";
        }
        String uid = prefs().getString(account, null);
        if (uid != null) {
            return uid;
        }
        return AccountValidator.isValidPhone(account) ? account : "";
    }
}
