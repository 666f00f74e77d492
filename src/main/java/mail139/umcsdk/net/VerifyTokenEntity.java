/*
 * Builds the signed UAVerifyToken request from a session id, auth token, auth type, device id and
 * ks value.
 */
package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.IReceiverListener;

public class VerifyTokenEntity extends BaseRequest {
    private final String sid;
    private final String authTokenExtern;
    private final String authType;
    private final String deviceId;
    private final String ks;

    public VerifyTokenEntity(Context context, String sid, String authTokenExtern, String authType, String deviceId, String ks, IReceiverListener listener) {
        super(context, listener);
        this.sid = sid;
        this.authTokenExtern = authTokenExtern;
        this.authType = authType;
        this.deviceId = deviceId;
        this.ks = ks;
        buildUrl();
    }

    @Override
    protected void buildUrl() {
        // sid and authTokenExtern go out under the names sessionid and authtoken. The signed
        // string is "UAVerifyToken" followed by the five values in this order.
        build("UAVerifyToken", "sessionid", sid, "authtoken", authTokenExtern, "authtype", authType, "deviceid", deviceId, "ks", ks);
    }
}
