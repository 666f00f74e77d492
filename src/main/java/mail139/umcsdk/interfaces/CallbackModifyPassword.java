/*
 * Receives whether the password change succeeded, with its result code and description.
 */
package mail139.umcsdk.interfaces;

public interface CallbackModifyPassword {
    void onCallback(boolean success, String resultCode, String desc);
}
