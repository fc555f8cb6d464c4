/*
 * Builds the picker's view tree in code and wraps it in an AlertDialog. The colour lives in the
 * hsv array and the alpha field, which touches on the plate and drags on the bars rewrite before
 * changed() recolours the swatch and reports the new ARGB value. The plate sets saturation from
 * touch x and value from touch y, the hue bar sets hue in degrees, and the opacity bar sets alpha.
 * The buttons read the same state, so OK reports exactly the colour the swatch shows.
 */
package com.my.banana.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.my.banana.ui.view.colorpicker.ColorPlateView;
import com.my.banana.ui.view.colorpicker.ColorSelectListener;

/**
 * Colour picker: a saturation/value plate, a hue bar and, with supportsAlpha, an opacity bar, above
 * a swatch of the colour. OK reports onColorSelected, "clear" onColorCleared; every change on the
 * way is reported through onColorChanging.
 */
public class ColorItem {
    private final AlertDialog dialog;
    private final ColorSelectListener listener;
    private final float[] hsv = new float[3];
    private final View swatch;
    private int alpha;

    public ColorItem(Context context, int color, boolean supportsAlpha, ColorSelectListener listener) {
        this.listener = listener;
        Color.colorToHSV(color, hsv);
        // Without alpha support the colour is forced fully opaque, so a translucent starting
        // colour loses its transparency.
        alpha = supportsAlpha ? Color.alpha(color) : 0xff;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, 0);

        ColorPlateView plate = new ColorPlateView(context, null);
        plate.setHue(hsv[0]);
        plate.setOnTouchListener((v, event) -> {
            // The listener consumes every event, so it calls performClick on release to keep click
            // handling and accessibility working.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
            }
            // The touch point is taken as a fraction of the plate and clamped to 0..1, because a
            // drag can leave the view; y is inverted so the top means full value, e.g. y=50 on a
            // 200 px plate gives value 0.75.
            hsv[1] = clamp(event.getX() / v.getWidth());
            hsv[2] = 1f - clamp(event.getY() / v.getHeight());
            changed();
            return true;
        });
        root.addView(plate, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (200 * density)));

        SeekBar hueBar = new SeekBar(context);
        hueBar.setMax(359);
        // hsv[0] is in degrees from 0 up to 360, and the cast truncates, so a hue of 212.7 starts
        // the bar at 212.
        hueBar.setProgress((int) hsv[0]);
        hueBar.setOnSeekBarChangeListener(new Change(progress -> {
            hsv[0] = progress;
            // The plate is repainted with the new hue so that its gradient matches the bar.
            plate.setHue(progress);
        }));
        root.addView(hueBar);

        if (supportsAlpha) {
            SeekBar alphaBar = new SeekBar(context);
            alphaBar.setMax(255);
            alphaBar.setProgress(alpha);
            alphaBar.setOnSeekBarChangeListener(new Change(progress -> alpha = progress));
            root.addView(alphaBar);
        }

        swatch = new View(context);
        swatch.setBackgroundColor(currentColor());
        root.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (32 * density)));

        dialog = new AlertDialog.Builder(context)
                .setView(root)
                .setPositiveButton("确定", (d, which) -> listener.onColorSelected(this, currentColor()))
                .setNeutralButton("清除", (d, which) -> listener.onColorCleared(this))
                .setNegativeButton("取消", null)
                .create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private int currentColor() {
        // The alpha is put in the top byte; with alpha 0xff and hsv {0,1,1} this gives opaque red,
        // 0xFFFF0000.
        return Color.HSVToColor(alpha, hsv);
    }

    private void changed() {
        int color = currentColor();
        swatch.setBackgroundColor(color);
        listener.onColorChanging(this, color);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private interface ProgressSetter {
        void set(int progress);
    }

    private class Change implements SeekBar.OnSeekBarChangeListener {
        private final ProgressSetter setter;

        Change(ProgressSetter setter) {
            this.setter = setter;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress changes made in code arrive with fromUser false and are ignored, so only
            // the user's drags rewrite the colour and get reported.
            if (fromUser) {
                setter.set(progress);
                changed();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
