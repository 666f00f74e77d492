/*
 * Builds the signed UARegister request from an account, a pass id and a phone flag.
 */
package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.IReceiverListener;

public class RegisterEntity extends BaseRequest {
    private final String account;
    private final String passId;
    private final String phoneFlg;

    public RegisterEntity(Context context, String account, String passId, String phoneFlg, IReceiverListener listener) {
        super(context, listener);
        this.account = account;
        this.passId = passId;
        this.phoneFlg = phoneFlg;
        buildUrl();
    }

    @Override
    protected void buildUrl() {
        // A null argument is sent as an empty value and adds nothing to the signed string.
        build("UARegister", "account", account, "passid", passId, "phoneflg", phoneFlg);
    }
}
