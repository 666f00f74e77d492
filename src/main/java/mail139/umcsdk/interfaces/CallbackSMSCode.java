/*
 * Receives whether the SMS code was sent, with its result code and description.
 */
package mail139.umcsdk.interfaces;

public interface CallbackSMSCode {
    void onCallback(boolean success, String resultCode, String desc);
}
