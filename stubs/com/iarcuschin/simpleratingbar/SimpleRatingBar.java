// Stand-in for SimpleRatingBar (com.iarcuschin.simpleratingbar): five stars; a touch sets the rating in half steps and tells the listener.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SimpleRatingBar extends View {
    /**
     * The star count is fixed at five and XML attributes are ignored. The library reads
     * srb_numberOfStars and its other attributes.
     */
    private static final int STARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rating;
    private OnRatingBarChangeListener listener;

    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0) return false;
        // The rating is set only when the finger lifts, so dragging shows nothing until release.
        // The library also follows the finger as it moves.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float value = (float) Math.ceil(event.getX() / getWidth() * STARS * 2) / 2f;
            rating = Math.max(0.5f, Math.min(STARS, value));
            invalidate();
            if (listener != null) listener.onRatingChanged(this, rating, true);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() / (float) STARS, getHeight());
        for (int i = 0; i < STARS; i++) {
            float fill = Math.max(0, Math.min(1, rating - i));
            paint.setColor(fill >= 1 ? Color.parseColor("#FFB300") : fill > 0 ? Color.parseColor("#FFD54F") : Color.LTGRAY);
            canvas.drawPath(star(i * size + size / 2, getHeight() / 2f, size / 2 * 0.9f), paint);
        }
    }

    private static Path star(float cx, float cy, float r) {
        Path path = new Path();
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 2 + k * Math.PI / 5;
            float radius = k % 2 == 0 ? r : r * 0.45f;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy - (float) (radius * Math.sin(angle));
            if (k == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        path.close();
        return path;
    }
}
