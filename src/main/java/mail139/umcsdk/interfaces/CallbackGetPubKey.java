/*
 * Receives the public-key answer: key id, key, nonce, error type, trace id and response time.
 */
package mail139.umcsdk.interfaces;

public interface CallbackGetPubKey {
    void onCallback(boolean success, String message, String errorMessage, String cid, String key, String nonceI,
                    String errType, String traceId, String responseTime);
}
