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

    final CallbackGetAuthToken ao;

    final CallbackGetAccountUserData gud;

    final String authType;
    final String account;
    final String startTime;

    KsCallback(Context mContext, CallbackGetAccountUserData gud, CallbackGetAuthToken token, String account, String startTime, String authType) {
        this.mContext = mContext;
        this.gud = gud;
        this.ao = token;
        this.account = account;
        this.startTime = startTime;
        this.authType = authType;
    }

    @Override
    public void onCallback(boolean success, String message, String errorMessage,
                           SsoAccount ssoAccount, String traceId, String responseTime) {
        if (success) {
            SsoAccountManager.getInstance(mContext).loadUserData(ssoAccount, gud);
        } else {
            ao.onCallback(false, message, errorMessage, null, null, null, null,null, null,null);
        }

        StatReporter.report(mContext, account, startTime, mail139.umcsdk.utils.CommonUtils.mapAuthType(authType),
                errorMessage, "UAGetKs", message, traceId,
                responseTime,CommonUtils.trafficSpeed(Long.parseLong(startTime.trim()), BusinessUtils.baseline));
    }
}
