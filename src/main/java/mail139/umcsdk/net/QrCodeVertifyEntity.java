/*
 * Builds the signed UAQrCodeVertify request for a scanned bar code, a pass id and an account.
 */
package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.IReceiverListener;

public class QrCodeVertifyEntity extends BaseRequest {
    private final String passId;
    private final String account;
    private final String barCode;

    public QrCodeVertifyEntity(Context context, String passId, String account, String barCode, IReceiverListener listener) {
        super(context, listener);
        this.passId = passId;
        this.account = account;
        this.barCode = barCode;
        // Called last in the constructor, after the three fields are assigned, because buildUrl
        // reads them; any earlier, they would go out empty.
        buildUrl();
    }

    @Override
    protected void buildUrl() {
        build("UAQrCodeVertify", "passid", passId, "account", account, "barcode", barCode);
    }
}
