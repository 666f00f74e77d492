/*
 * Passes the login result to its callback, with the session id and auth token read from the
 * answer.
 */
package mail139.umcsdk.net.ireceiverimpl;

import mail139.umcsdk.interfaces.CallbackLogin;

import org.json.JSONObject;

public class IReceiverLogin extends JsonReceiver {
    private final CallbackLogin callback;

    public IReceiverLogin(CallbackLogin callback) {
        this.callback = callback;
    }

    @Override
    void onAnswer(boolean success, String code, String desc, JSONObject answer) {
        // Both tokens are read even on failure, and arrive as empty strings when absent.
        callback.onCallback(success, code, desc, answer.optString("sessionid"), answer.optString("authtoken"));
    }
}
