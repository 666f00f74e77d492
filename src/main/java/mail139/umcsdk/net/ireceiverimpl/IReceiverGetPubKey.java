/*
 * Passes the fields of the public-key answer to the callback.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.interfaces.CallbackGetPubKey;

import org.json.JSONObject;

public class IReceiverGetPubKey extends JsonReceiver {
    private final CallbackGetPubKey callback;

    public IReceiverGetPubKey(CallbackGetPubKey callback) {
        this.callback = callback;
    }

    @Override
    void onAnswer(boolean success, String code, String desc, JSONObject answer) {
        // The answer's "nonce" field is handed on as nonceI, and any missing field arrives as an
        // empty string.
        callback.onCallback(success, code, desc, answer.optString("cid"), answer.optString("key"), answer.optString("nonce"),
                answer.optString("errtype"), answer.optString("traceid"), answer.optString("responsetime"));
    }
}
