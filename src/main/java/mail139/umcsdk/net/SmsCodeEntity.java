/*
 * Builds the signed UASendSmsCode request for a mobile number and a direction.
 */
package mail139.umcsdk.net;

import android.content.Context;

import mail139.umcsdk.framework.net.IReceiverListener;

public class SmsCodeEntity extends BaseRequest {
    private final String mobile;
    private final int direction;

    public SmsCodeEntity(Context context, String mobile, int direction, IReceiverListener listener) {
        super(context, listener);
        this.mobile = mobile;
        this.direction = direction;
        buildUrl();
    }

    @Override
    protected void buildUrl() {
        // direction becomes decimal text before it is sent and signed, so 2 becomes "2".
        build("UASendSmsCode", "mobile", mobile, "direction", String.valueOf(direction));
    }
}
