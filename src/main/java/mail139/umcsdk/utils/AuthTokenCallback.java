/*
 * Last step of the password login chain: receives the loaded account data, narrows it to the
 * auth-token callback shape by dropping unisdk_api2, and then reports a statistics event with the
 * mapped auth type.
 */
package mail139.umcsdk.utils;

import android.content.Context;

import mail139.umcsdk.interfaces.CallbackGetAccountUserData;
import mail139.umcsdk.interfaces.CallbackGetAuthToken;
import mail139.umcsdk.log.StatReporter;

class AuthTokenCallback implements CallbackGetAccountUserData {

    final Context mContext;

    final CallbackGetAuthToken authTokenCallback;

    final String account;

    final String startTime;

    final String authType;

    AuthTokenCallback(CallbackGetAuthToken authTokenCallback, Context mContext, String account, String startTime, String authType) {
        this.authTokenCallback = authTokenCallback;
        this.mContext = mContext;
        this.account = account;
        this.startTime = startTime;
        this.authType = authType;
    }

    @Override
    public void onCallback(boolean success, String message, String errorMessage,
                           String msisdn, String sessionID, String authToken,
                           String spToken, String rsKey, String rsTime,
                           String cAuthToken, String unisdk_api2) {

        // On success a fixed success text replaces errorMessage, both for the caller and for the
        // report; on failure errorMessage goes through as it is.
        String res = success ? "获取token成功" : errorMessage;

        authTokenCallback.onCallback(success, message, res, msisdn, sessionID,
                authToken, spToken, rsKey, rsTime, cAuthToken);

        // mapAuthType turns the login authType into the reporting code; for example "3" becomes
        // "1".
        StatReporter.report(mContext, account, startTime,
                CommonUtils.mapAuthType(authType), res,
                "CallbackGetAuthToken", message, "", "", "0");

    }
}
