/*
 * Hands the fields of the artifact answer to its callback.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.interfaces.CallbackGetArtifact;

import org.json.JSONObject;

public class IReceiverGetArtifact extends JsonReceiver {
    private final CallbackGetArtifact callback;

    public IReceiverGetArtifact(CallbackGetArtifact callback) {
        this.callback = callback;
    }

    @Override
    void onAnswer(boolean success, String code, String desc, JSONObject answer) {
        // optString gives "" for a missing key, and the whole answer is also passed on as JSON
        // text; the result code and description are not passed on.
        callback.onCallback(success, answer.optString("userid"), answer.optString("phoneflg"), answer.optString("artifact"), answer.toString());
    }
}
