/*
 * Receives the sign-in result with the stored account (null on failure), plus the trace id and
 * response time.
 */
package mail139.umcsdk.interfaces;

import mail139.umcsdk.account.SsoAccount;

public interface CallbackGetKs {
    void onCallback(boolean success, String message, String errorMessage, SsoAccount ssoAccount, String traceId,
                    String responseTime);
}
