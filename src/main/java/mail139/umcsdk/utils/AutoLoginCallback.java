package mail139.umcsdk.utils;

import android.content.Context;

import mail139.umcsdk.interfaces.CallbackGetAccountUserData;
import mail139.umcsdk.interfaces.CallbackGetAuthToken;

class AutoLoginCallback implements CallbackGetAccountUserData {

    final CallbackGetAuthToken ao;
    final Context mContext;

    AutoLoginCallback(CallbackGetAuthToken ao, Context mContext) {
        this.ao = ao;
        this.mContext = mContext;
    }

    @Override
    public void onCallback(boolean success, String message,
                           String errorMessage, String msisdn, String sessionID,
                           String authToken, String spToken, String rsKey,
                           String rsTime, String cAuthToken,String unisdk_api2) {
        if (success) {
            ao.onCallback(success, message, "autoLoginFromAccount success", msisdn,
                    sessionID, authToken, spToken, rsKey, rsTime, cAuthToken);

        } else {
            String loginType = CommonUtils.getLoginType(mContext);
            if (loginType.equals("-1")) {
                ao.onCallback(false, "801",
                        "网络连接异常", null, null, null, null, null, null, null);
            } else if (loginType.equals("3")) {
                BusinessUtils.loginWithType(mContext, "3", ao);
            } else if (loginType.equals("4")) {
                BusinessUtils.loginWithType(mContext, "4", ao);
            } else {
                ao.onCallback(false, "888",
                        "自动登陆不可用", null, null, null, null, null, null, null);
            }
        }
    }

}
