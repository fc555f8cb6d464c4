/*
 * Each draw paints a 270° arc in the largest centered square that fits inside the padding, then
 * moves the start angle 6° and asks for another frame, so the turning goes on for as long as
 * frames are drawn. The stroke is 4dp by default; setBarWidth takes raw pixels.
 */
package com.my.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An indeterminate spinner: an arc that turns while the view is shown.
 */
public class ProgressWheel extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float angle;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF3A9FFB);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setBarWidth(int barWidth) {
        paint.setStrokeWidth(barWidth);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke so that the stroke's outer edge stays inside the
        // square: a square of 100 with stroke 8 gives an oval 92 wide.
        float half = paint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(oval, angle, 270, false, paint);
        // Turns on the next frame; drawing stops by itself while the view is hidden.
        angle = (angle + 6) % 360;
        postInvalidateOnAnimation();
    }
}
