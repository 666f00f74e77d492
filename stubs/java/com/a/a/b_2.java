package com.a.a;

import android.content.Context;

/**
 * Stand-in for the analytics SDK (session start, resume, pause): takes the calls and records nothing.
 */
public class b_2 {
    public static void a(Context context) {
    }

    public static void b(Context context) {
    }

    public static void c(Context context) {
    }
}
