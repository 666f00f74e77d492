/*
 * Second half of checking a saved account: a valid token leads to a fresh user-data load handed to
 * gud, while an invalid one removes the account from the manager and reports failure with no data.
 */
package mail139.umcsdk.utils;

import android.content.Context;

import mail139.umcsdk.account.SsoAccount;
import mail139.umcsdk.account.SsoAccountManager;
import mail139.umcsdk.interfaces.CallbackGetAccountUserData;
import mail139.umcsdk.interfaces.CallbackVerifyToken;

class TokenVerifyCallback implements CallbackVerifyToken {

    final Context mContext;

    final SsoAccount account;

    final CallbackGetAccountUserData gud;

    TokenVerifyCallback(Context mContext, SsoAccount account, CallbackGetAccountUserData gud) {
        this.mContext = mContext;
        this.account = account;
        this.gud = gud;
    }

    @Override
    public void onCallback(boolean success, String message,
                           String errorMessage) {
        if (success) {
            SsoAccountManager.getInstance(mContext).loadUserData(account, gud);
        } else {

            // Removal comes before the failure callback, so when gud runs the account has already
            // been removed.
            SsoAccountManager.getInstance(mContext).removeAccount(account.getAccountId());

            gud.onCallback(success, message, errorMessage, null, null, null,
                    null, null, null, null, null);
        }
    }
}
