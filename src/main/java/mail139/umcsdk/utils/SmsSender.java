package mail139.umcsdk.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

/**
 * Sends the free-login data SMS to the gateway, which learns the phone's number from it; the radio's sent
 * report comes back as a "sent_sms_action" broadcast carrying the token.
 */
public class SmsSender {
    private final Context context;

    private SmsSender(Context context) {
        this.context = context;
    }

    public static SmsSender getInstance(Context context) {
        return new SmsSender(context);
    }

    public void sendSms() {
        String token = CommonUtils.randomUuid();
        String imsi = TelephonyUtils.getInstance(context).getImsi();
        Intent sent = new Intent("sent_sms_action").putExtra("token", token);
        PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, sent, PendingIntent.FLAG_UPDATE_CURRENT);
        SmsManager.getDefault().sendDataMessage(Constant.SMS_GATEWAY, null, Constant.SMS_PORT,
                (imsi + ":" + token).getBytes(), sentIntent, null);
    }
}
