/*
 * Receives the login result code and description with the session id and auth token.
 */
package mail139.umcsdk.interfaces;

public interface CallbackLogin {
    void onCallback(boolean success, String resultCode, String desc, String sessionID, String authToken);
}
