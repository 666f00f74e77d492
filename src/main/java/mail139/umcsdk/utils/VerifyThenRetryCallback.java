/*
 * First half of checking a saved account: loaded user data is sent to verifyToken, whose result
 * goes to cb, while a failed load is passed to gud unchanged.
 */
package mail139.umcsdk.utils;

import android.content.Context;

import mail139.umcsdk.interfaces.CallbackGetAccountUserData;
import mail139.umcsdk.interfaces.CallbackVerifyToken;

class VerifyThenRetryCallback implements CallbackGetAccountUserData {

    final Context mContext;

    final CallbackVerifyToken cb;

    final CallbackGetAccountUserData gud;

    VerifyThenRetryCallback(Context mContext, CallbackVerifyToken cb, CallbackGetAccountUserData gud) {
        this.mContext = mContext;
        this.cb = cb;
        this.gud = gud;
    }

    @Override
    public void onCallback(boolean success, String message,
                           String errorMessage, String msisdn, String sessionID,
                           String authToken, String spToken, String rsKey,
                           String rsTime, String cAuthToken, String unisdk_api2) {

        if (success) {
            // Arguments fill verifyToken by position: sessionID as sid, msisdn as authTokenExtern,
            // authToken as authType, spToken as deviceId and rsKey as ks.
            BusinessUtils.verifyToken(mContext, sessionID, msisdn, authToken, spToken, rsKey, cb);
        } else {
            gud.onCallback(success, message, errorMessage, msisdn, sessionID, authToken, spToken, rsKey, rsTime, cAuthToken, unisdk_api2);
        }
    }
}
