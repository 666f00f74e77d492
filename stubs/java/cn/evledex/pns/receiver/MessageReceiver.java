package cn.evledex.pns.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.evledex.pns.data.message.PNSMessage;

/**
 * Stand-in for the push SDK (not served anywhere): turns the push service's broadcast
 * ({@link #ACTION}, extra {@code "kind"}: message, clicked, complex or auth) into one of the callbacks.
 */
public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "cn.evledex.pns.action.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra("kind");
        if ("message".equals(kind)) {
            onMessageReceived(context, new PNSMessage(intent.getStringExtra("content")));
        } else if ("clicked".equals(kind)) {
            onMessageClicked(context, intent.getStringExtra("messageId"));
        } else if ("complex".equals(kind)) {
            onComplexMessage(context, new PNSMessage(intent.getStringExtra("content")));
        } else if ("auth".equals(kind)) {
            onAuth(context, intent.getStringExtra("token"), intent.getIntExtra("errorCode", 0));
        }
    }

    public abstract void onMessageReceived(Context context, PNSMessage message);

    public abstract void onMessageClicked(Context context, String messageId);

    public abstract void onComplexMessage(Context context, PNSMessage message);

    public abstract void onAuth(Context context, String token, int errorCode);
}
