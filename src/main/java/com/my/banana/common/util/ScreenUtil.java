package com.my.banana.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes in pixels and dp conversion. dpToPx takes no context: it uses the display density
 * that init(ctx) recorded, or the system's until then.
 */
public class ScreenUtil {
    private static float density = Resources.getSystem().getDisplayMetrics().density;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(float dp) {
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The screen width, as the dialogs size themselves by it. */
    public static int getScreenSize(Context context) {
        return getScreenWidth(context);
    }

    /** {width, height} of the display. */
    public static int[] getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
