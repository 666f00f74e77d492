/*
 * Callback for initSendSms that only logs the value of a successful free-login attempt and ignores
 * every error code.
 */
package mail139.umcsdk.utils;

import mail139.umcsdk.interfaces.CallbackFreeLogin;

class NoopFreeLoginCallback implements CallbackFreeLogin {

    @Override
    public void onSuccess(boolean success, String code, String value, String phone) {
        Logger.verbose("BusinessUtils", "initSendSms() : " + value);
    }

    @Override
    public void onError(String code) {
        // errors are ignored
    }

}
