/*
 * Handles the ks step of password login. On success it loads account data into the next callback,
 * which answers the caller; on failure it answers the caller directly. A statistics event is
 * reported either way.
 */
package mail139.umcsdk.utils;

import android.content.Context;

import mail139.umcsdk.account.SsoAccount;
import mail139.umcsdk.account.SsoAccountManager;
import mail139.umcsdk.interfaces.CallbackGetAccountUserData;
import mail139.umcsdk.interfaces.CallbackGetAuthToken;
import mail139.umcsdk.interfaces.CallbackGetKs;
import mail139.umcsdk.log.StatReporter;

class KsCallback implements CallbackGetKs {
    final Context mContext;

    final CallbackGetAuthToken authTokenCallback;

    final CallbackGetAccountUserData gud;

    final String authType;
    final String account;
    final String startTime;

    KsCallback(Context mContext, CallbackGetAccountUserData gud, CallbackGetAuthToken authTokenCallback, String account, String startTime, String authType) {
        this.mContext = mContext;
        this.gud = gud;
        this.authTokenCallback = authTokenCallback;
        this.account = account;
        this.startTime = startTime;
        this.authType = authType;
    }

    @Override
    public void onCallback(boolean success, String message, String errorMessage,
                           SsoAccount ssoAccount, String traceId, String responseTime) {
        if (success) {
            // gud is the AuthTokenCallback built by login, so the caller's final answer comes
            // after this load.
            SsoAccountManager.getInstance(mContext).loadUserData(ssoAccount, gud);
        } else {
            authTokenCallback.onCallback(false, message, errorMessage, null, null, null, null,null, null,null);
        }

        // startTime must be a millisecond count in decimal text, because it is parsed for the
        // traffic rate; Long.parseLong throws NumberFormatException otherwise.
        StatReporter.report(mContext, account, startTime, CommonUtils.mapAuthType(authType),
                errorMessage, "UAGetKs", message, traceId,
                responseTime,CommonUtils.trafficSpeed(Long.parseLong(startTime.trim()), BusinessUtils.baseline));
    }
}
