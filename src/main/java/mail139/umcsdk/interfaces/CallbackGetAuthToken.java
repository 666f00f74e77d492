/*
 * Receives an auth-token result's session values: the user-data callback's fields without its last
 * one.
 */
package mail139.umcsdk.interfaces;

public interface CallbackGetAuthToken {
    void onCallback(boolean success, String message, String errorMessage, String msisdn, String sessionID,
                    String authToken, String spToken, String rsKey, String rsTime, String cAuthToken);
}
