/*
 * Builds the signed UAGetPubKey request for an account, a server type and a nonce time.
 */
package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.IReceiverListener;

public class GetPubKeyEntity extends BaseRequest {
    private final String account;
    private final String serverType;
    private final String nonceTime;

    public GetPubKeyEntity(Context context, String account, String serverType, String nonceTime, IReceiverListener listener) {
        super(context, listener);
        this.account = account;
        this.serverType = serverType;
        this.nonceTime = nonceTime;
        buildUrl();
    }

    @Override
    protected void buildUrl() {
        // Values are URL-encoded in the address but signed raw, so an account "a b" is sent as
        // "a+b" and signed as "a b".
        build("UAGetPubKey", "account", account, "servertype", serverType, "noncetime", nonceTime);
    }
}
