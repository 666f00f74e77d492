/*
 * Builds the signed UAUserInfo request, whose only call parameter is the pass id.
 */
package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.IReceiverListener;

public class UserInfoEntity extends BaseRequest {
    private final String passId;

    public UserInfoEntity(Context context, String passId, IReceiverListener listener) {
        super(context, listener);
        this.passId = passId;
        buildUrl();
    }

    @Override
    protected void buildUrl() {
        // The signed string holds "UAUserInfo" followed by passId.
        build("UAUserInfo", "passid", passId);
    }
}
