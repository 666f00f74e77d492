/*
 * Handles the public-key step of password login. On success it starts the ks request with the
 * returned fields and the caller's password; on failure it answers the caller directly. In both
 * cases it reports a statistics event.
 */
package mail139.umcsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import mail139.umcsdk.interfaces.CallbackGetAuthToken;
import mail139.umcsdk.interfaces.CallbackGetKs;
import mail139.umcsdk.interfaces.CallbackGetPubKey;
import mail139.umcsdk.log.StatReporter;

class PubKeyCallback implements CallbackGetPubKey {

    final CallbackGetKs cb;

    final CallbackGetAuthToken authTokenCallback;

    final String password;

    final String authType;

    final String account;

    final String startTime;

    final Context mContext;

    PubKeyCallback(Context mContext, String password,
                   String authType, CallbackGetKs cb, CallbackGetAuthToken authTokenCallback,
                   String account, String startTime) {
        this.cb = cb;
        this.authTokenCallback = authTokenCallback;
        this.mContext = mContext;
        this.password = password;
        this.authType = authType;
        this.account = account;
        this.startTime = startTime;
    }

    @Override
    public void onCallback(boolean success, String message, String errorMessage,
                           String cid, String key, String nonceI, String errType,
                           String traceId, String responseTime) {

        if (success) {
            // Fields map by position: nonceI becomes the session id, cid the modulus and key the
            // exponent of getKs.
            BusinessUtils.getKs(mContext, nonceI, password, cid, key, authType, cb);
        } else {
            authTokenCallback.onCallback(false, message, errorMessage, null, null, null, null,
                    null, null,null);
        }
        // The fourth report argument is responseTime when that is non-empty and not the text
        // "null", otherwise the mapped auth type. startTime must parse as a decimal long for
        // trafficSpeed.
        StatReporter.report(mContext, account, startTime,
                !TextUtils.isEmpty(responseTime) && !"null".equals(responseTime) ? responseTime : CommonUtils.mapAuthType(authType),
                errorMessage, "UAGetPubKey", message, errType,
                traceId, CommonUtils.trafficSpeed(Long.parseLong(startTime.trim()), BusinessUtils.baseline));

    }

}
