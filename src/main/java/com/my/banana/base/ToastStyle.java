/*
 * Adjusts the library's black toast style with wider padding, a translucent rounded background and
 * a 14 dp text size, each value converted through ScreenUtil.dpToPx.
 */
package com.my.banana.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import com.my.banana.common.util.ScreenUtil;

/**
 * 自定义Toast样式
 */
public final class ToastStyle extends com.hjq.toast.style.BlackToastStyle {

    @Override
    protected int getHorizontalPadding(Context context) {
        return ScreenUtil.dpToPx(24.0F);
    }

    @Override
    protected int getVerticalPadding(Context context) {
        return ScreenUtil.dpToPx(16.0F);
    }

    @Override
    protected Drawable getBackgroundDrawable(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        // An alpha of 0x88 is 136 of 255, so the black is about 53% opaque.
        drawable.setColor(0x88000000);
        // The 999 dp value is converted to pixels twice, so the radius far exceeds any toast
        // height and the ends round fully into a pill shape.
        drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ScreenUtil.dpToPx(999.0F), context.getResources().getDisplayMetrics()));
        return drawable;
    }

    @Override
    protected float getTextSize(Context context) {
        // 文字大小
        return ScreenUtil.dpToPx(14.0F);
    }
}
