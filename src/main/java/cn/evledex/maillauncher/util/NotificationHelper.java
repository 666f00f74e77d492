/*
 * Holds one shared instance that cancels all of this app's notifications. attach must come before
 * cancel, because cancel uses the stored context.
 */
package cn.evledex.maillauncher.util;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Clears the app's notifications once the user has signed in.
 */
public class NotificationHelper {
    private static final NotificationHelper instance = new NotificationHelper();
    private Context context;

    public static NotificationHelper getInstance() {
        return instance;
    }

    public NotificationHelper attach(Context context) {
        // Keeping the application context means the singleton never holds an activity.
        this.context = context.getApplicationContext();
        return this;
    }

    /**
     * cancelAll removes every notification this app has posted.
     */
    public void cancel() {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
