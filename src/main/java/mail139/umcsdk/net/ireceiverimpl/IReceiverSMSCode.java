/*
 * Hands a CallbackSMSCode the success flag, result code and desc that JsonReceiver takes from the
 * reply, ignoring the rest.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.interfaces.CallbackSMSCode;

import org.json.JSONObject;

public class IReceiverSMSCode extends JsonReceiver {
    private final CallbackSMSCode callback;

    public IReceiverSMSCode(CallbackSMSCode callback) {
        this.callback = callback;
    }

    @Override
    void onAnswer(boolean success, String code, String desc, JSONObject answer) {
        callback.onCallback(success, code, desc);
    }
}
