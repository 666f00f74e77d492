/*
 * Forwards success, code and desc to a CallbackRegister; a failed request or non-JSON body reaches
 * it as a failure from JsonReceiver.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.interfaces.CallbackRegister;

import org.json.JSONObject;

public class IReceiverRegister extends JsonReceiver {
    private final CallbackRegister callback;

    public IReceiverRegister(CallbackRegister callback) {
        this.callback = callback;
    }

    @Override
    void onAnswer(boolean success, String code, String desc, JSONObject answer) {
        callback.onCallback(success, code, desc);
    }
}
