/*
 * Builds the signed UALogin request from an account and a password.
 */
package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.IReceiverListener;

public class LoginEntity extends BaseRequest {
    private final String account;
    private final String password;

    public LoginEntity(Context context, String account, String password, IReceiverListener listener) {
        super(context, listener);
        this.account = account;
        this.password = password;
        buildUrl();
    }

    @Override
    protected void buildUrl() {
        // The password is only URL-encoded, and its raw value is part of the signed string.
        build("UALogin", "account", account, "password", password);
    }
}
