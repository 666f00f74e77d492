/*
 * Adapts the saved-account login result for autoLogin: success is forwarded as an auth token,
 * while failure falls back to a login chosen from the current network through
 * CommonUtils.getLoginType.
 */
package mail139.umcsdk.utils;

import android.content.Context;

import mail139.umcsdk.UMCSDK;
import mail139.umcsdk.interfaces.CallbackGetAccountUserData;
import mail139.umcsdk.interfaces.CallbackGetAuthToken;

class AutoLoginCallback implements CallbackGetAccountUserData {

    final CallbackGetAuthToken authTokenCallback;
    final Context mContext;

    AutoLoginCallback(CallbackGetAuthToken authTokenCallback, Context mContext) {
        this.authTokenCallback = authTokenCallback;
        this.mContext = mContext;
    }

    @Override
    public void onCallback(boolean success, String message,
                           String errorMessage, String msisdn, String sessionID,
                           String authToken, String spToken, String rsKey,
                           String rsTime, String cAuthToken,String unisdk_api2) {
        if (success) {
            // The saved-account errorMessage is replaced with a fixed success text, and
            // unisdk_api2 is dropped because CallbackGetAuthToken has no such field.
            authTokenCallback.onCallback(success, message, "autoLoginFromAccount success", msisdn,
                    sessionID, authToken, spToken, rsKey, rsTime, cAuthToken);

        } else {
            // On failure the original message and errorMessage are discarded; only the
            // network-derived login type decides what the caller gets next.
            String loginType = CommonUtils.getLoginType(mContext);
            if (loginType.equals(UMCSDK.LOGIN_TYPE_NONE)) {
                authTokenCallback.onCallback(false, "801",
                        "网络连接异常", null, null, null, null, null, null, null);
            } else if (loginType.equals(UMCSDK.LOGIN_TYPE_WAP)) {
                BusinessUtils.loginWithType(mContext, UMCSDK.LOGIN_TYPE_WAP, authTokenCallback);
            } else if (loginType.equals(UMCSDK.LOGIN_TYPE_SMS)) {
                BusinessUtils.loginWithType(mContext, UMCSDK.LOGIN_TYPE_SMS, authTokenCallback);
            } else {
                // Reached for any type other than none, WAP and SMS, which includes the password
                // type that getLoginType returns as its last choice.
                authTokenCallback.onCallback(false, "888",
                        "自动登陆不可用", null, null, null, null, null, null, null);
            }
        }
    }

}
