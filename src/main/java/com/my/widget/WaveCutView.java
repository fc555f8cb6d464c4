/*
 * Milliseconds map linearly onto x across the width, minus pad on each side; onDraw paints the
 * track, the shaded range and the two handle lines from start and end. A touch turns the finger's
 * x back into milliseconds, clamped to 0..total. A down chooses a handle, a drag moves that handle
 * without letting it cross the other, and lifting the finger reports the range only if it moved.
 * Touches are ignored until setTotalDur gives a length above zero.
 */
package com.my.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The cut range over a track of setTotalDur milliseconds: two handles that the user drags, with
 * the part between them shaded. Ranges are in milliseconds.
 */
public class WaveCutView extends View {

    /**
     * onDragChanged follows the handle while it moves; onCutRangeChanged reports the range once
     * the finger lifts.
     */
    public interface DragListener {
        default void onDragChanged(int start, int end) {
        }

        default void onCutRangeChanged(int start, int end) {
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The inset of the track at each side; a third of it is also the width of the handle lines.
     */
    private final float pad = 10 * getResources().getDisplayMetrics().density;
    private DragListener listener;
    private long total;
    private int start, end;
    private boolean draggingStart, moved;

    public WaveCutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(pad / 3);
    }

    /** Sets the track length and selects all of it. */
    public void setTotalDur(long millis) {
        total = millis;
        start = 0;
        end = (int) millis;
        invalidate();
    }

    /** Moves the handles without telling the listener. */
    public void setCutRange(int start, int end) {
        this.start = start;
        this.end = end;
        invalidate();
    }

    public void setDragListener(DragListener listener) {
        this.listener = listener;
    }

    private float toX(int millis) {
        // With width 1000, pad 20, total 60000 and millis 30000: 20 + 960 * 30000 / 60000 = 500.
        return total <= 0 ? pad : pad + (getWidth() - 2 * pad) * millis / total;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = toX(start), right = toX(end);
        paint.setColor(0xFFEEEEEE);
        canvas.drawRect(pad, 0, getWidth() - pad, getHeight(), paint);
        paint.setColor(0x663A9FFB);
        canvas.drawRect(left, 0, right, getHeight(), paint);
        paint.setColor(0xFF3A9FFB);
        canvas.drawLine(left, 0, left, getHeight(), paint);
        canvas.drawLine(right, 0, right, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (total <= 0) {
            return false;
        }
        // The inverse of toX: x 500 on that track gives 30000. A finger past either end gives a
        // value below 0 or above total, clamped on the next line.
        long at = (long) ((event.getX() - pad) / (getWidth() - 2 * pad) * total);
        int millis = (int) Math.max(0, Math.min(total, at));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The handle nearer the finger is the one dragged.
                draggingStart = start == end ? millis < start : Math.abs(millis - start) < Math.abs(millis - end);
                moved = false;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking the drag away from the handles.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggingStart) {
                    // A handle stops at the other one: with start 10000 and end 20000, dragging
                    // start to 25000 leaves start at 20000.
                    start = Math.min(millis, end);
                } else {
                    end = Math.max(millis, start);
                }
                moved = true;
                invalidate();
                if (listener != null) {
                    listener.onDragChanged(start, end);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // moved keeps a plain tap from reporting an unchanged range.
                if (moved && listener != null) {
                    listener.onCutRangeChanged(start, end);
                }
                return true;
        }
        // Other actions, such as extra pointers, are not consumed.
        return false;
    }
}
