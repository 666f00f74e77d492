package cn.evledex.maillauncher;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import mail139.umcsdk.UMCSDK;

/**
 * The launcher's application: starts the SDKs it carries and keeps its open screens, so that exit closes them all.
 */
public class MailLauncherApplication extends Application {
    private static MailLauncherApplication instance;
    /** Set while the push uid of the previous account is being unbound. */
    public static boolean unbindingPush = false;

    private final List<Activity> activities = new ArrayList<Activity>();

    public static MailLauncherApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        UMCSDK.getInstance().init(this);
    }

    public void register(Activity activity) {
        activities.add(activity);
    }

    /** Closes every registered screen. */
    public void exit() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
