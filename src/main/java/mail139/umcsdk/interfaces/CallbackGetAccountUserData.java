/*
 * Receives an account's stored session values, one string each, after the success flag, the
 * message and the error message.
 */
package mail139.umcsdk.interfaces;

public interface CallbackGetAccountUserData {
    void onCallback(boolean success, String message, String errorMessage, String msisdn, String sessionID,
                    String authToken, String spToken, String rsKey, String rsTime, String cAuthToken, String unisdk_api2);
}
