/*
 * Receives the sign-in answer. On success it builds an account from the answer with the auth type
 * and the app's package name, then calls back.
 */
package mail139.umcsdk.net.ireceiverimpl;

import android.content.Context;

import mail139.umcsdk.account.SsoAccount;
import mail139.umcsdk.account.SsoAccountManager;
import mail139.umcsdk.interfaces.CallbackGetKs;

import org.json.JSONObject;

/**
 * A successful sign-in stores the account it describes as the current one.
 */
public class IReceiverGetKs extends JsonReceiver {
    private final Context context;
    private final String authType;
    private final CallbackGetKs callback;

    public IReceiverGetKs(Context context, String authType, CallbackGetKs callback) {
        this.context = context;
        this.authType = authType;
        this.callback = callback;
    }

    @Override
    void onAnswer(boolean success, String code, String desc, JSONObject answer) {
        SsoAccount account = null;
        if (success) {
            account = SsoAccount.fromAnswer(answer, authType, context.getPackageName());
            // The account is stored before the callback runs, so the callback already finds it as
            // the current account.
            SsoAccountManager.getInstance(context).addAccount(account);
        }
        // On failure the account stays null, but the trace id and response time are still read
        // from the answer.
        callback.onCallback(success, code, desc, account, answer.optString("traceid"), answer.optString("responsetime"));
    }
}
