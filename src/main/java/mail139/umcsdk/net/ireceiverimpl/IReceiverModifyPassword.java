/*
 * Passes the success flag, result code and description of a password change to the callback; no
 * other field of the answer is read.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.interfaces.CallbackModifyPassword;

import org.json.JSONObject;

public class IReceiverModifyPassword extends JsonReceiver {
    private final CallbackModifyPassword callback;

    public IReceiverModifyPassword(CallbackModifyPassword callback) {
        this.callback = callback;
    }

    @Override
    void onAnswer(boolean success, String code, String desc, JSONObject answer) {
        callback.onCallback(success, code, desc);
    }
}
