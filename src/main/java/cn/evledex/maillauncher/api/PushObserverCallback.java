/*
 * Receives one request's outcome: the answer body on success, an error code otherwise.
 */
package cn.evledex.maillauncher.api;

public interface PushObserverCallback {
    void onSuccess(String s);

    void onError(String s);
}
