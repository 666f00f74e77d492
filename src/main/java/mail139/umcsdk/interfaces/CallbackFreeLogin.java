/*
 * Receives the free-login SMS outcome: success carries the SIM's IMSI as phone, and failure
 * carries a code.
 */
package mail139.umcsdk.interfaces;

public interface CallbackFreeLogin {
    void onSuccess(boolean success, String code, String value, String phone);

    void onError(String code);
}
