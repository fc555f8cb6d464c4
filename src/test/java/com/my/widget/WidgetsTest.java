/*
 * Robolectric tests for the app's custom views. One test builds each view with an empty attribute
 * set and runs measure, layout and draw on a 300 by 300 bitmap canvas; it passes if nothing
 * throws. The other feeds WaveCutView synthetic touch events through the touch helper and checks,
 * in order, the listener calls it records.
 */
package com.my.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.my.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Each view builds the way a layout inflates it (Context, AttributeSet), then measures and draws. */
    @Test
    public void eachViewInflatesMeasuresAndDraws() {
        // No attributes are set, so each constructor gets an AttributeSet that carries no XML
        // values.
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        View[] views = {new ClearEditText(context, attrs), new DelayTimeView(context, attrs), new GradientView(context, attrs),
                new GridViewForScrollView(context, attrs), new ListViewForScrollView(context, attrs), new MYGridView(context, attrs),
                new NavigationTabStrip(context, attrs), new NoSlideViewPager(context, attrs), new ProgressWheel(context, attrs),
                new RoundImageView(context, attrs), new ScaleView(context, attrs),
                new WaveCutView(context, attrs), new WaveView(context, attrs), new WheelView(context, attrs)};
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        for (View view : views) {
            // Width is fixed at 300 while height is only capped at 300, so each view picks its own
            // height, and layout below uses it.
            view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, 300, view.getMeasuredHeight());
            view.draw(canvas);
        }
    }

    /**
     * The cut tools read the range in ms: the handle nearer the finger moves, follows it while
     * dragging, cannot pass the other one, and the range is reported once on release; setCutRange
     * (called back from the listener) and a tap report nothing.
     */
    @Test
    public void draggingAHandleReportsTheCutRangeInMillis() {
        WaveCutView view = new WaveCutView(context, Robolectric.buildAttributeSet().build());
        float pad = 10 * context.getResources().getDisplayMetrics().density;
        // This leaves 1000 px between the two pads, and with a 10,000 ms total each pixel is 10
        // ms, so pad + 300 is 3000 ms.
        view.layout(0, 0, Math.round(2 * pad) + 1000, 100);
        view.setTotalDur(10_000);
        List<String> calls = new ArrayList<>();
        view.setDragListener(new WaveCutView.DragListener() {
            @Override
            public void onDragChanged(int start, int end) {
                calls.add("drag " + start + "-" + end);
            }

            @Override
            public void onCutRangeChanged(int start, int end) {
                calls.add("cut " + start + "-" + end);
                // Feeding the range back imitates a caller; the expected list shows that this call
                // adds no further callback.
                view.setCutRange(start, end);
            }
        });

        // The press at 2000 ms moves the start handle while the end stays at 10000; the move to
        // 3000 ms gives the drag call and the release gives the cut call.
        touch(view, MotionEvent.ACTION_DOWN, pad + 200);
        touch(view, MotionEvent.ACTION_MOVE, pad + 300);
        touch(view, MotionEvent.ACTION_UP, pad + 300);
        // At 9000 ms the end handle is nearer than the start at 3000; dragging it to 1000 ms stops
        // at the start, which gives 3000-3000.
        touch(view, MotionEvent.ACTION_DOWN, pad + 900);
        touch(view, MotionEvent.ACTION_MOVE, pad + 100);
        touch(view, MotionEvent.ACTION_UP, pad + 100);
        // A press and release with no move in between is a tap and must add nothing.
        touch(view, MotionEvent.ACTION_DOWN, pad + 500);
        touch(view, MotionEvent.ACTION_UP, pad + 500);

        assertEquals(List.of("drag 3000-10000", "cut 3000-10000", "drag 3000-3000", "cut 3000-3000"), calls);
    }

    private static void touch(View view, int action, float x) {
        // A y of 50 is mid-height of the 100 px view.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 50, 0);
        view.onTouchEvent(event);
        event.recycle();
    }
}
