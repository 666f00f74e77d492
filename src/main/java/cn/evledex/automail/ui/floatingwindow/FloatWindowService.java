/*
 * Puts a tappable one-line prompt over other apps through WindowManager and removes it when the
 * service stops. The prompt field holds the one view added, so a repeated start adds nothing. A
 * tap opens the setup guide and stops the service, and onDestroy then takes the view down.
 */
package cn.evledex.automail.ui.floatingwindow;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.evledex.automail.ui.activity.NativeMailActivationGuide;

/**
 * 来电时显示的一键配置邮箱悬浮提示，点击后打开配置引导
 */
public class FloatWindowService extends Service {
    private View prompt;

    public static void start(Context context) {
        context.startService(new Intent(context, FloatWindowService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Guards against a second overlay view when startService is called again while the service
        // is still alive.
        if (prompt == null) {
            TextView text = new TextView(this);
            text.setText("一键配置139邮箱，来电时也不错过邮件");
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A service has no task of its own, so starting an activity from it needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    startActivity(NativeMailActivationGuide.createIntent(FloatWindowService.this).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    stopSelf();
                }
            });
            // Full width and as tall as its text, and not focusable, so keys and the keyboard stay
            // with the app underneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP;
            ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(text, params);
            prompt = text;
        }
        // The service is not restarted after its process is killed, so the prompt does not come
        // back by itself.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (prompt != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(prompt);
            prompt = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
