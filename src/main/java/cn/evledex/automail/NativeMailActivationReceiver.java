/*
 * Routes system broadcasts (boot, SIM state, phone state) and app-defined actions to the SDK
 * singleton, the action tracker, the local store or an activity. Boot and SIM changes start the
 * configure-mailbox dialog flows unless the source id is "24". The two notification actions report
 * tracker codes and clear the stored notify state. A ringing call that follows an idle state
 * starts the floating window service. lastCallState is kept on the receiver instance between
 * phone-state broadcasts.
 */
package cn.evledex.automail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.evledex.automail.api.ActionTracker;
import cn.evledex.automail.config.LocalConfigStore;
import cn.evledex.automail.ui.activity.LotteryActivity;
import cn.evledex.automail.ui.floatingwindow.FloatWindowService;
import cn.evledex.automail.util.ApiUrls;

public class NativeMailActivationReceiver extends BroadcastReceiver {

    private String tag = getClass().getSimpleName();
    //0-空闲状态 1-响铃准备接通电话 2-接通电话或者拨出电话
    private int lastCallState = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(tag, action);
        Log.d(tag, "MainActivity broadcast = " + action);
        // Concatenating with "" turns a null lookup into the string "null", so the equals checks
        // below cannot throw.
        String sourceId = "" + ApiUrls.getValue(context, "UMC_SOURCE_ID");
            if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                //开机广播
                if (!"24".equals(sourceId)) {
                    NativeMailActivationSDK.getInstance().showConfigDialogPowerOn(context);
                }
            } else if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
                if(!"24".equals(sourceId)) {
                    NativeMailActivationSDK.getInstance().showConfigDialogChangeCard(context);
                }

            } else if ("auto_fill.intent.action.NOTIFICATION_CLEAR".equals(action)) {
                Log.d(tag, "通知栏消除");
                // Sent as the delete intent of notification 200 when the user swipes it away;
                // reports code 8 and resets the notify state.
                ActionTracker.getInstance().reportAction(context, 8);
                LocalConfigStore.getInstance().clearNotifyState(context);
            }else if ("auto_fill.intent.action.NOTIFICATION_NO_REMIND".equals(action)) {
                Log.d(tag, "通知栏不在提醒");
                // clearConfigNotify cancels notification 200 and clears the notify state; code 12
                // is reported after that.
                NativeMailActivationSDK.getInstance().clearConfigNotify(context);
                ActionTracker.getInstance().reportAction(context, 12);
            }else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                Log.d(tag, "电话状态变更  ");
                // The number may be absent; it is only logged.
                String phonenumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                TelephonyManager tmManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The state comes from TelephonyManager, not from the intent, so the branch
                // follows the device's current call state.
                int callState = tmManager.getCallState();//得到当前电话号码的状态
                //电话状态
                switch (callState) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        Log.i(tag, "[Broadcast]电话挂断=" + phonenumber);
                        lastCallState = 0;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Log.i(tag, "[Broadcast]通话中=" + phonenumber);
                        lastCallState = 2;
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        Log.i(tag, "[Broadcast]等待接电话=" + phonenumber);
                        // Starts the window only on a ring that directly follows idle (0). A
                        // repeated RINGING broadcast for the same call sees 1, and a ring during
                        // an active call sees 2, so neither starts it again.
                        if (lastCallState == 0) {
                            FloatWindowService.start(context);
                        }
                        lastCallState = 1;
                        break;
                    default:
                        break;
                }
            } else if ("cn.evledex.atuomail.action.LOTTERY".equals(action)) {
                // Defaults to 2 when the extra is missing; the value is only logged.
                int btnState = intent.getIntExtra("data", 2);
                Log.i(tag, "activity state is " + btnState);
                Intent lotteryIntent = LotteryActivity.createIntent(context);
                // A receiver context has no task, so NEW_TASK is required; CLEAR_TASK removes any
                // existing activities in that task so the lottery screen becomes its root.
                lotteryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                lotteryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lotteryIntent);
            } else if (action.equals("com.mail139.launcher.USER_LOGIN")) {
                String uid = intent.getStringExtra("phoneNumber");
                Log.i(tag, "binding pns uid is " + uid);
                // A missing or empty number skips binding.
                if (!TextUtils.isEmpty(uid)) {
                    NativeMailActivationSDK.getInstance().bindPNSUid(context, uid);
                }
            }
    }

}
