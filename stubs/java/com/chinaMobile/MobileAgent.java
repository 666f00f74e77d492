package com.chinaMobile;

import android.content.Context;

/**
 * Stand-in for the usage-statistics SDK: takes the calls and records nothing.
 */
public class MobileAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String event) {
    }
}
