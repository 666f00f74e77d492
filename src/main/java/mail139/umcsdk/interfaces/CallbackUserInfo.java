/*
 * Receives the user's number, alias and email along with the result code and description.
 */
package mail139.umcsdk.interfaces;

public interface CallbackUserInfo {
    void onCallback(boolean success, String resultCode, String desc, String msisdn, String alias, String email);
}
