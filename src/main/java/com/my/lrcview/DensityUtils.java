/*
 * Reads the screen width and converts dp to pixels using the given context's display metrics.
 */
package com.my.lrcview;

import android.content.Context;

/** Screen width and dp to pixel conversion. */
public class DensityUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(float dp, Context context) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 is 27.5, giving 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
