/*
 * Wraps an auth-token callback built by loginWithType so that a WAP login failing with code 113 is
 * tried once more as an SMS login; every other result, success or failure, reaches the wrapped
 * callback unchanged.
 */
package mail139.umcsdk.utils;

import android.content.Context;

import mail139.umcsdk.UMCSDK;
import mail139.umcsdk.interfaces.CallbackGetAuthToken;

class AuthTokenRetryCallback implements CallbackGetAuthToken {
    final Context mContext;

    final CallbackGetAuthToken cb;

    final String type;

    AuthTokenRetryCallback(String type, Context mContext, CallbackGetAuthToken cb) {
        this.type = type;
        this.mContext = mContext;
        this.cb = cb;
    }

    @Override
    public void onCallback(boolean success, String message, String errorMessage, String msisdn,
                           String sessionID, String authToken, String spToken, String rsKey,
                           String rsTime, String cAuthToken) {
        // a failed wap login with code 113 falls back to the sms login
        if (!success
                && type.equals(UMCSDK.LOGIN_TYPE_WAP)
                && "113".equals(message)) {

            // Passes the unwrapped cb, not this wrapper, so the SMS attempt is not retried again
            // and its result goes straight to the caller.
            BusinessUtils.autoLoginWithType(mContext, UMCSDK.LOGIN_TYPE_SMS,cb);
            return;
        } else {
            cb.onCallback(success, message, errorMessage, msisdn, sessionID, authToken, spToken, rsKey, rsTime, cAuthToken);
        }
    }
}
