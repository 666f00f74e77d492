/*
 * Builds the signed UAQrCodeConfirm request that allows or refuses a scanned QR code for an
 * account.
 */
package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.IReceiverListener;

public class QrCodeConfirmEntity extends BaseRequest {
    private final String passId;
    private final String account;
    private final String barCode;
    private final boolean isAllow;

    public QrCodeConfirmEntity(Context context, String passId, String account, String barCode, boolean isAllow, IReceiverListener listener) {
        super(context, listener);
        this.passId = passId;
        this.account = account;
        this.barCode = barCode;
        this.isAllow = isAllow;
        buildUrl();
    }

    @Override
    protected void buildUrl() {
        // The boolean goes out as a digit: isAllow true sends status=1 and signs "1", and false
        // sends status=0 and signs "0".
        build("UAQrCodeConfirm", "passid", passId, "account", account, "barcode", barCode, "status", isAllow ? "1" : "0");
    }
}
