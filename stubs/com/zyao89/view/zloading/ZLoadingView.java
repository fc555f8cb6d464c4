// Stand-in for ZLoadingView (com.zyao89.view.zloading): a spinning indicator.
package com.zyao89.view.zloading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ZLoadingView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long durationMs = 1000;

    public ZLoadingView(Context context) {
        this(context, null);
    }

    public ZLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF3A9FFB);
    }

    void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    void setDurationMs(long durationMs) {
        this.durationMs = Math.max(100, durationMs);
    }

    /**
     * Always draws a ring with one turning hand, redrawn every 16 ms while visible; the library's
     * view draws the animation of the chosen Z_TYPE.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getVisibility() != VISIBLE) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - paint.getStrokeWidth();
        if (r <= 0) return;
        canvas.drawCircle(cx, cy, r, paint);
        double angle = 2 * Math.PI * (System.currentTimeMillis() % durationMs) / durationMs;
        canvas.drawLine(cx, cy, cx + (float) (r * 0.8 * Math.sin(angle)), cy - (float) (r * 0.8 * Math.cos(angle)), paint);
        postInvalidateDelayed(16);
    }
}
