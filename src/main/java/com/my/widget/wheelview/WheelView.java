/*
 * All rows are inflated at once into a vertical LinearLayout owned by the view, laid out to the
 * view's width and drawn through a translation that puts row currentItem between the two center
 * lines. A drag adds up pixels in offset; once it passes half a row, currentItem steps and a row
 * is taken off offset, so the picture stays continuous. Both kinds of listener are told in the
 * order they were added. Touches are ignored until setViewAdapter has given rows with a height.
 */
package com.my.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.my.widget.wheelview.adapter.WheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of the adapter's rows. The current item sits in the middle between two lines;
 * dragging turns the wheel one row per row height, and on release it settles on the current item.
 */
public class WheelView extends View {

    /**
     * Never attached to a window: it is measured and laid out in layoutItems and drawn by hand in
     * onDraw.
     */
    private final LinearLayout itemsLayout;
    private final Paint paint = new Paint();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private WheelTextAdapter adapter;
    private int visibleItems = 5;
    private int currentItem;
    /**
     * The layout's total height divided by the number of rows, so it matches each row only when
     * all rows are the same height.
     */
    private int itemHeight;
    /**
     * offset holds dragged pixels not yet turned into item steps; lastY is the finger's y at the
     * previous event.
     */
    private float offset, lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        paint.setColor(0xFFDDDDDD);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setViewAdapter(WheelTextAdapter adapter) {
        this.adapter = adapter;
        itemsLayout.removeAllViews();
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            itemsLayout.addView(adapter.getItem(i, null, itemsLayout));
        }
        // currentItem goes back to 0 without telling the listeners.
        currentItem = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // Clamped to the rows: with 10 rows, 15 becomes 9 and -3 becomes 0; listeners hear only of
        // a real change.
        index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void layoutItems(int width) {
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
        int count = itemsLayout.getChildCount();
        // Five rows 250px tall in all give 50.
        itemHeight = count == 0 ? 0 : itemsLayout.getMeasuredHeight() / count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        layoutItems(width);
        // Rows of 50 with 5 visible ask for 250px, unless the spec caps it.
        setMeasuredDimension(width, resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rows change size when a listener highlights one.
        if (itemsLayout.isLayoutRequested()) {
            layoutItems(getWidth());
        }
        // Height 250 and row 50 give top 100; the translation then brings the top of row
        // currentItem to that line, shifted by offset.
        float top = (getHeight() - itemHeight) / 2f;
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.translate(0, top - currentItem * itemHeight + offset);
        itemsLayout.draw(canvas);
        canvas.restore();
        canvas.drawLine(0, top, getWidth(), top, paint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || itemHeight == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                for (OnWheelScrollListener l : scrollingListeners) {
                    l.onScrollingStarted(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging down shows the rows above, so the current item goes back.
                offset += event.getY() - lastY;
                lastY = event.getY();
                int last = adapter.getItemsCount() - 1;
                // Row 50, currentItem 3, offset +30: round(0.6) is 1, so the target is 2; offset
                // becomes 30 - 50 = -20, and the rows stay where they were on screen.
                int target = Math.max(0, Math.min(last, currentItem - Math.round(offset / itemHeight)));
                offset -= (currentItem - target) * itemHeight;
                setCurrentItem(target);
                // At the first or last row, any further drag past the end is dropped, so the wheel
                // can't turn beyond it.
                if ((currentItem == 0 && offset > 0) || (currentItem == last && offset < 0)) {
                    offset = 0;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the wheel jumps straight back onto the current item, with no
                // animation.
                offset = 0;
                for (OnWheelScrollListener l : scrollingListeners) {
                    l.onScrollingFinished(this);
                }
                invalidate();
                break;
        }
        // Claims every event so the whole gesture comes here.
        return true;
    }
}
