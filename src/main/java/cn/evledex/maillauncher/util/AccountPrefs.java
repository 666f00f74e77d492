/*
 * Gives static read and write access to the "account" SharedPreferences file. Strings default to
 * null, while firstRun, savePassword and autoLogin default to true. Every write goes through
 * apply, so values are visible in memory at once and reach disk later. clearAccounts and
 * clearLoginInfo remove separate key groups, so either can be reset without the other.
 * isFromNotification is the one reader that takes its value from LoginStateStore rather than from
 * the file.
 */
package cn.evledex.maillauncher.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.evledex.maillauncher.MailLauncherApplication;

/**
 * The login screen's saved accounts and login state, in the application's SharedPreferences.
 */
public class AccountPrefs {

    /**
     * Looked up on each call through the application instance, which must exist before any method
     * here runs.
     */
    private static SharedPreferences prefs() {
        return MailLauncherApplication.getInstance().getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        return prefs().getString(key, null);
    }

    private static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static boolean isFirstRun() {
        // Stays true until setFirstRun(false) is stored.
        return prefs().getBoolean("firstRun", true);
    }

    public static void setFirstRun(boolean firstRun) {
        put("firstRun", firstRun);
    }

    public static void clearAccounts() {
        // Removes the stored credentials and names in one edit. firstRun, savePassword and the
        // login-state keys survive.
        prefs().edit().remove("account").remove("password").remove("phoneNumber").remove("accountName").apply();
    }

    public static void clearLoginInfo() {
        // Removes the login state, including the push binding and one-tap id. The saved account
        // and password stay for the next login.
        prefs().edit().remove("loginType").remove("loggedIn").remove("sessionValid").remove("lastLoginTime")
                .remove("pushUid").remove("umcToken").apply();
    }

    public static String getAccount() {
        return get("account");
    }

    public static String getPassword() {
        return get("password");
    }

    public static void saveAccount(String account, String password) {
        // Both keys go in one edit, so they are applied together.
        prefs().edit().putString("account", account).putString("password", password).apply();
    }

    public static void saveAccountName(String name) {
        put("accountName", name);
    }

    public static String getPhoneNumber() {
        return get("phoneNumber");
    }

    public static void savePhoneNumber(String phoneNumber) {
        put("phoneNumber", phoneNumber);
    }

    public static String getLoginType() {
        return get("loginType");
    }

    public static void saveLoginType(String loginType) {
        put("loginType", loginType);
    }

    public static boolean isSavePassword() {
        // Defaults to true when never set.
        return prefs().getBoolean("savePassword", true);
    }

    public static void setSavePassword(boolean savePassword) {
        put("savePassword", savePassword);
    }

    public static boolean isAutoLogin() {
        // Defaults to true, and nothing in this class writes "autoLogin".
        return prefs().getBoolean("autoLogin", true);
    }

    public static void setLoggedIn(boolean loggedIn) {
        put("loggedIn", loggedIn);
    }

    public static void setSessionValid(boolean valid) {
        put("sessionValid", valid);
    }

    /** Whether the screen was opened from a notification: the "cfn" extra that the screen keeps. */
    public static boolean isFromNotification() {
        return LoginStateStore.comeFromNotification;
    }

    /** When the last login succeeded, in milliseconds as text; null before the first. */
    public static String getLastLoginTime() {
        return get("lastLoginTime");
    }

    public static void setLastLoginTime(long time) {
        // Stored as decimal text, for example 1234567890123 becomes "1234567890123".
        put("lastLoginTime", String.valueOf(time));
    }

    /** The account the push service was bound to at the last login. */
    public static String getPushUid() {
        return get("pushUid");
    }

    public static void setPushUid(String account) {
        put("pushUid", account);
    }

    /** The id of the account signed in through UMCSDK's one-tap login. */
    public static String getUmcToken() {
        return get("umcToken");
    }

    /**
     * UmcAutoLoginUtils stores the signed-in number here.
     */
    public static void saveUmcToken(String token) {
        put("umcToken", token);
    }

    public static String getJumpUrl() {
        // Null unless something else writes "jumpUrl"; this class never does.
        return get("jumpUrl");
    }
}
