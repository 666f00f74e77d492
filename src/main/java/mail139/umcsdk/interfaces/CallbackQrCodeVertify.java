/*
 * Receives the result of checking a scanned QR code with the gateway.
 */
package mail139.umcsdk.interfaces;

public interface CallbackQrCodeVertify {
    void onCallback(boolean success, String resultCode, String desc);
}
