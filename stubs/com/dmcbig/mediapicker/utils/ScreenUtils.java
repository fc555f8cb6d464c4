// Stand-in for MediaPicker (com.dmcbig.mediapicker) screen helper.
package com.dmcbig.mediapicker.utils;

import android.content.Context;

public class ScreenUtils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
