/*
 * Builds the signed UAGetArtifact request for a pass id and an account.
 */
package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.IReceiverListener;

public class GetArtifactEntity extends BaseRequest {
    private final String passId;
    private final String account;

    public GetArtifactEntity(Context context, String passId, String account, IReceiverListener listener) {
        super(context, listener);
        this.passId = passId;
        this.account = account;
        buildUrl();
    }

    @Override
    protected void buildUrl() {
        // The signature covers "UAGetArtifact", passId and account in that order, so reordering
        // the pairs changes the code.
        build("UAGetArtifact", "passid", passId, "account", account);
    }
}
