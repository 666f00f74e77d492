/*
 * Forwards an event name to MobileAgent's statistics.
 */
package cn.evledex.maillauncher.util;

import android.content.Context;

import com.chinaMobile.MobileAgent;

public class StatsLogger {
    public static void logEvent(Context context, String event) {
        MobileAgent.onEvent(context, event);
    }
}
