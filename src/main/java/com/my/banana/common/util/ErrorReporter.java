package com.my.banana.common.util;

import android.util.Log;

/** Debug log of the app: written to logcat under one tag when enabled, never uploaded. */
public class ErrorReporter {
    private static boolean enabled = true;
    private static String tag = "ErrorReporter";

    public static void init(boolean enabled, String tag) {
        ErrorReporter.enabled = enabled;
        ErrorReporter.tag = tag;
    }

    public static void log(Object msg) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }

    public static void report(String msg) {
        if (enabled) Log.e(tag, String.valueOf(msg));
    }
}
