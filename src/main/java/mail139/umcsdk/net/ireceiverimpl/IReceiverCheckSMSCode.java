/*
 * Passes the success flag, result code and description of an SMS-code check straight to the
 * callback, and ignores the rest of the answer.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.interfaces.CallbackCheckSMSCode;

import org.json.JSONObject;

public class IReceiverCheckSMSCode extends JsonReceiver {
    private final CallbackCheckSMSCode callback;

    public IReceiverCheckSMSCode(CallbackCheckSMSCode callback) {
        this.callback = callback;
    }

    @Override
    void onAnswer(boolean success, String code, String desc, JSONObject answer) {
        callback.onCallback(success, code, desc);
    }
}
