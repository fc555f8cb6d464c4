package com.my.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text label on a rounded background: setBgColor fills it, setStrokeColor outlines it instead.
 */
public class GradientView extends AppCompatTextView {

    private final GradientDrawable shape = new GradientDrawable();

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Larger than any label; the drawing clamps it to half the height, giving round ends.
        shape.setCornerRadius(1000f);
    }

    public void setBgColor(int color) {
        shape.setStroke(0, Color.TRANSPARENT);
        shape.setColor(color);
        setBackground(shape);
    }

    public void setStrokeColor(int color) {
        shape.setColor(Color.TRANSPARENT);
        shape.setStroke(Math.max(1, Math.round(getResources().getDisplayMetrics().density)), color);
        setBackground(shape);
    }

    public void setContentColor(int color) {
        setTextColor(color);
    }
}
