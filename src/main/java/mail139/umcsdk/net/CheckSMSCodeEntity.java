/*
 * Builds the signed UACheckSmsCode request that checks an SMS code for a mobile number.
 */
package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.IReceiverListener;

public class CheckSMSCodeEntity extends BaseRequest {
    private final String mobile;
    private final String smsCode;

    public CheckSMSCodeEntity(Context context, String mobile, String smsCode, IReceiverListener listener) {
        super(context, listener);
        this.mobile = mobile;
        this.smsCode = smsCode;
        // buildUrl must run after the fields are set, because build reads them; run any earlier,
        // they would still be null and go out as empty values.
        buildUrl();
    }

    @Override
    protected void buildUrl() {
        build("UACheckSmsCode", "mobile", mobile, "smscode", smsCode);
    }
}
