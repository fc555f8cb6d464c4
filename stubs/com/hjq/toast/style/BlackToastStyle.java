// Stand-in for Toaster/ToastUtils (com.hjq.toast) black style: the metrics a subclass may override.
package com.hjq.toast.style;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.hjq.toast.config.IToastStyle;

/**
 * Returns fixed pixel counts and ignores the context; the library scales these values by display
 * density.
 */
public class BlackToastStyle implements IToastStyle {

    protected int getHorizontalPadding(Context context) {
        return 24;
    }

    protected int getVerticalPadding(Context context) {
        return 16;
    }

    protected Drawable getBackgroundDrawable(Context context) {
        return new ColorDrawable(0xB3000000);
    }

    protected float getTextSize(Context context) {
        return 14;
    }
}
