/*
 * Forwards the outcome JsonReceiver derives from a reply to a CallbackQrCodeConfirm; only the
 * success flag, result code and desc go on, and the JSON body is dropped.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.interfaces.CallbackQrCodeConfirm;

import org.json.JSONObject;

public class IReceiverQrCodeConfirm extends JsonReceiver {
    private final CallbackQrCodeConfirm callback;

    public IReceiverQrCodeConfirm(CallbackQrCodeConfirm callback) {
        this.callback = callback;
    }

    @Override
    void onAnswer(boolean success, String code, String desc, JSONObject answer) {
        callback.onCallback(success, code, desc);
    }
}
