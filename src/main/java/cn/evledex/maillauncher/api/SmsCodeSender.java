package cn.evledex.maillauncher.api;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Asks the mail server to send an SMS login code to a phone number.
 */
public class SmsCodeSender {
    /** The server's refusals: daily limit reached, not a 139 mail number, asked again too soon. */
    public static final List<String> ERROR_CODES = Arrays.asList("SMS_DAY_LIMIT", "SMS_PHONE_ERROR", "SMS_TOO_FREQUENT");

    private final PushObserverCallback callback;
    private String phoneNumber;

    private SmsCodeSender(PushObserverCallback callback) {
        this.callback = callback;
    }

    public static SmsCodeSender create(PushObserverCallback callback) {
        return new SmsCodeSender(callback);
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void send() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = new String(MailLoginManager.read(MailLoginManager.open("smscode", "phone", phoneNumber)), "utf-8");
                    String code = new JSONObject(body).optString("code");
                    if ("S_OK".equals(code)) {
                        callback.onSuccess(body);
                    } else {
                        callback.onError(code);
                    }
                } catch (Exception e) {
                    callback.onError("NET_ERROR");
                }
            }
        }).start();
    }
}
