/*
 * Wraps a user-data callback so that, after the wrapped callback has received every field
 * unchanged, one statistics event is reported for the saved-account login attempt;
 * autoLoginFromAccount builds it around the caller's callback.
 */
package mail139.umcsdk.utils;

import android.content.Context;

import mail139.umcsdk.account.SsoAccount;
import mail139.umcsdk.interfaces.CallbackGetAccountUserData;
import mail139.umcsdk.log.StatReporter;

class AccountUserDataCallback implements CallbackGetAccountUserData {

    final CallbackGetAccountUserData cb;

    final Context mContext;

    final SsoAccount account;

    final String userkey;

    AccountUserDataCallback(CallbackGetAccountUserData cb, Context mContext,
                            SsoAccount account, String userkey) {

        this.cb = cb;
        this.mContext = mContext;
        this.account = account;
        this.userkey = userkey;
    }

    @Override
    public void onCallback(boolean success, String message,
                           String errorMessage, String msisdn, String sessionID,
                           String authToken, String spToken, String rsKey,
                           String rsTime, String cAuthToken, String unisdk_api2) {
        cb.onCallback(success, message, errorMessage, msisdn, sessionID,
                authToken, spToken, rsKey, rsTime, cAuthToken, unisdk_api2);

        // Runs after the forward, so the caller sees the result before the report is made. account
        // must be non-null here, and autoLoginFromAccount only passes this wrapper on when a
        // current account exists. userkey takes the argument position where other callbacks pass
        // their start time.
        StatReporter.report(mContext, account.getUserName(), userkey, "8",
                errorMessage, "autoLoginFromAccount", "000", "", "", "0");
    }
}
