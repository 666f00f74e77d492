/*
 * Receives whether an SMS code was accepted, with its result code and description.
 */
package mail139.umcsdk.interfaces;

public interface CallbackCheckSMSCode {
    void onCallback(boolean success, String resultCode, String desc);
}
