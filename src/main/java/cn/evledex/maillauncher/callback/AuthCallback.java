/*
 * Reports a request's raw response, or an error code with its message.
 */
package cn.evledex.maillauncher.callback;

public interface AuthCallback {
    void onSuccess(String responseData);

    void onError(String errorCode, String errorMsg);
}
