/*
 * Forwards success, code and desc plus the answer's msisdn, alias and email fields; optString
 * gives "" for a missing field, and for any failure, since onError supplies an empty JSONObject.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.interfaces.CallbackUserInfo;

import org.json.JSONObject;

public class IReceiverUserInfo extends JsonReceiver {
    private final CallbackUserInfo callback;

    public IReceiverUserInfo(CallbackUserInfo callback) {
        this.callback = callback;
    }

    @Override
    void onAnswer(boolean success, String code, String desc, JSONObject answer) {
        callback.onCallback(success, code, desc, answer.optString("msisdn"), answer.optString("alias"), answer.optString("email"));
    }
}
