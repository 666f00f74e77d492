/*
 * Receives whether registration succeeded, with its result code and description.
 */
package mail139.umcsdk.interfaces;

public interface CallbackRegister {
    void onCallback(boolean success, String resultCode, String desc);
}
