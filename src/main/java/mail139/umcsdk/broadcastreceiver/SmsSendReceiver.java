/*
 * Handles the sent-result broadcast of the free-login SMS. On success it stores the intent's token
 * and the current time under keys built from the SIM's IMSI, then reports success with that IMSI.
 * Any other result code reports "806".
 */
package mail139.umcsdk.broadcastreceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mail139.umcsdk.interfaces.CallbackFreeLogin;
import mail139.umcsdk.utils.PreferenceUtils;
import mail139.umcsdk.utils.TelephonyUtils;

/**
 * Takes the sent report of the free-login SMS: a sent SMS caches its token for the SIM, for 23 hours.
 */
public class SmsSendReceiver extends BroadcastReceiver {
    private final Context context;
    private final CallbackFreeLogin callback;

    public SmsSendReceiver(Context context, CallbackFreeLogin callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // Uses the context given to the constructor, not the broadcast's context, for the IMSI
        // read and for both preference writes.
        String imsi = TelephonyUtils.getInstance(context).getImsi();
        if (getResultCode() == Activity.RESULT_OK) {
            // Keys are built per IMSI: IMSI X gives "KEY_IMSIX" and "KEY_IMSI_TIMEX", so each SIM
            // keeps its own token and time.
            PreferenceUtils.getInstance().putString(context, "KEY_IMSI" + imsi, intent.getStringExtra("token"));
            PreferenceUtils.getInstance().putLong(context, "KEY_IMSI_TIME" + imsi, System.currentTimeMillis());
            callback.onSuccess(true, "000", "", imsi);
        } else {
            callback.onError("806");
        }
    }
}
