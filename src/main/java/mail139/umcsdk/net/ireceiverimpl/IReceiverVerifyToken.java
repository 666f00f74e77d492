/*
 * Reports a reply's success flag, result code and desc to a CallbackVerifyToken; the parsed JSON
 * answer is not passed on.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.interfaces.CallbackVerifyToken;

import org.json.JSONObject;

public class IReceiverVerifyToken extends JsonReceiver {
    private final CallbackVerifyToken callback;

    public IReceiverVerifyToken(CallbackVerifyToken callback) {
        this.callback = callback;
    }

    @Override
    void onAnswer(boolean success, String code, String desc, JSONObject answer) {
        callback.onCallback(success, code, desc);
    }
}
