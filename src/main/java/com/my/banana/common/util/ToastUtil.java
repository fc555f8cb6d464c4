/*
 * Shows the toast at once when called on the main looper, and otherwise posts it to a handler
 * bound to that looper.
 */
package com.my.banana.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Short toast, shown on the main thread whichever thread calls it. */
public class ToastUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(Context context, CharSequence text) {
        // Only the application context is captured, so the posted lambda does not hold on to the
        // caller's activity.
        final Context app = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(() -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show());
        }
    }
}
