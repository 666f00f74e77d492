/*
 * Builds the signed UAModifyPassword request carrying the pass id, account and new password.
 */
package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.IReceiverListener;

public class ModifyPasswordEntity extends BaseRequest {
    private final String passId;
    private final String account;
    private final String newPassword;

    public ModifyPasswordEntity(Context context, String passId, String account, String newPassword, IReceiverListener listener) {
        super(context, listener);
        this.passId = passId;
        this.account = account;
        this.newPassword = newPassword;
        buildUrl();
    }

    @Override
    protected void buildUrl() {
        // Arguments are read in pairs: with six arguments, the names sit at indexes 0, 2 and 4 and
        // the values at 1, 3 and 5; an unpaired last argument would be dropped.
        build("UAModifyPassword", "passid", passId, "account", account, "newpassword", newPassword);
    }
}
