/*
 * Receives the result of allowing or refusing a scanned QR code.
 */
package mail139.umcsdk.interfaces;

public interface CallbackQrCodeConfirm {
    void onCallback(boolean success, String resultCode, String desc);
}
