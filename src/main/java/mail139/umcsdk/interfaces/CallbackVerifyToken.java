/*
 * Receives whether the token was verified, with a message and an error message.
 */
package mail139.umcsdk.interfaces;

public interface CallbackVerifyToken {
    void onCallback(boolean success, String message, String errorMessage);
}
