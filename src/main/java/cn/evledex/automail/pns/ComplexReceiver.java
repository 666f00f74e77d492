/*
 * Receives push callbacks from the MessageReceiver base class and acts only on complex messages:
 * their content string is logged and handed to the activation SDK's handleMessage. Received,
 * clicked and auth callbacks do nothing.
 */
package cn.evledex.automail.pns;

import android.content.Context;
import android.util.Log;

import cn.evledex.automail.NativeMailActivationSDK;
import cn.evledex.pns.data.message.PNSMessage;
import cn.evledex.pns.receiver.MessageReceiver;

public class ComplexReceiver extends MessageReceiver {

	@Override
	public void onMessageReceived(Context context, PNSMessage message) {

	}

	@Override
	public void onMessageClicked(Context context, String messageId) {

	}

	@Override
	public void onComplexMessage(Context context, PNSMessage message) {
		Log.d("ComplexReceiver", message.getContent());
		NativeMailActivationSDK.getInstance().handleMessage(context, message.getContent());
	}

	@Override
	public void onAuth(Context context, String token, int errorCode) {

	}

}
