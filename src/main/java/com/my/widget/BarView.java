/*
 * Subclasses pass max and receive onPicked. The base maps touches along the width to a value and
 * clamps it into range. It draws a grey track, a coloured filled part and a round thumb at that
 * value.
 */
package com.my.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar with a thumb, for the views that pick a value from 0 to max by dragging.
 */
abstract class BarView extends View {

    /**
     * Shared by all three shapes; its colour is reset before each one in onDraw.
     */
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float density = getResources().getDisplayMetrics().density;
    final int max;
    float progress;

    BarView(Context context, AttributeSet attrs, int max) {
        super(context, attrs);
        this.max = max;
        paint.setStrokeWidth(4 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Called with the picked value while dragging, and once more with end true when the finger lifts. */
    abstract void onPicked(float progress, boolean end);

    /**
     * Clamps into 0..max, so touches beyond either end pin the thumb there.
     */
    void setValue(float value) {
        progress = Math.max(0, Math.min(max, value));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height asks for 32 dp, but resolveSize lets an exact or smaller parent spec win.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.round(32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The 12 dp inset leaves room for the 8 dp thumb at both ends and must match the inset in
        // onTouchEvent.
        float pad = 12 * density;
        float y = getHeight() / 2f;
        // With width 300 px, density 1, max 100 and progress 50, the thumb sits at 12 + 276 × 0.5
        // = 150.
        float x = pad + (getWidth() - 2 * pad) * progress / max;
        paint.setColor(0xFFDDDDDD);
        canvas.drawLine(pad, y, getWidth() - pad, y, paint);
        // Grey instead of blue marks a disabled bar.
        paint.setColor(isEnabled() ? 0xFF3A9FFB : 0xFFAAAAAA);
        canvas.drawLine(pad, y, x, y, paint);
        canvas.drawCircle(x, y, 8 * density, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar does not consume touches.
            return false;
        }
        float pad = 12 * density;
        // Inverse of the drawing formula: x 150 on the bar above gives (150 − 12) / 276 × 100 =
        // 50.
        setValue((event.getX() - pad) / (getWidth() - 2 * pad) * max);
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        int action = event.getAction();
        // Down and move events also report, with end false.
        onPicked(progress, action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL);
        return true;
    }
}
