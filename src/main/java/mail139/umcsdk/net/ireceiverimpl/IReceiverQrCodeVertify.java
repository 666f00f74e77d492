/*
 * Passes a reply's success flag, result code and desc to a CallbackQrCodeVertify; success means
 * resultcode "000", and the parsed answer itself is discarded.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.interfaces.CallbackQrCodeVertify;

import org.json.JSONObject;

public class IReceiverQrCodeVertify extends JsonReceiver {
    private final CallbackQrCodeVertify callback;

    public IReceiverQrCodeVertify(CallbackQrCodeVertify callback) {
        this.callback = callback;
    }

    @Override
    void onAnswer(boolean success, String code, String desc, JSONObject answer) {
        callback.onCallback(success, code, desc);
    }
}
