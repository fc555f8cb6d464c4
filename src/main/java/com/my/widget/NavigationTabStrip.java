/*
 * Draws the titles evenly across the width, colors the one at index with activeColor and marks it
 * with a dot or a bar beneath it. A tap is turned into a tab number, which turns the pager. A
 * page-change listener added in setViewPager keeps index in step when the pager changes some other
 * way. index is the one piece of state that onDraw reads and that both touch and the listener
 * write. Each setter calls invalidate, so a change shows on the next draw.
 */
package com.my.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of tab titles over a ViewPager: the title of the shown page is marked by a line or a dot
 * beneath it, and tapping a title turns the pager to that page.
 */
public class NavigationTabStrip extends View {

    public enum StripType {
        LINE, POINT
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Read once at construction and used to turn dp into pixels: 15dp text, 44dp height, and the
     * dot and bar sizes.
     */
    private final float density = getResources().getDisplayMetrics().density;
    private String[] titles = new String[0];
    private StripType stripType = StripType.LINE;
    private int activeColor = Color.BLACK;
    private int inactiveColor = Color.GRAY;
    private ViewPager viewPager;
    /**
     * The marked tab, written by setViewPager, page changes and taps; onDraw uses it for the title
     * color and the strip position.
     */
    private int index;

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(15 * density);
    }

    public void setTitles(String... titles) {
        this.titles = titles;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    public void setStripType(StripType stripType) {
        this.stripType = stripType;
        invalidate();
    }

    public void setActiveColor(int color) {
        activeColor = color;
        invalidate();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        invalidate();
    }

    public void setViewPager(ViewPager viewPager, int index) {
        this.viewPager = viewPager;
        // The listener follows pages changed by swipes or by code; the starting index is then
        // pushed to the pager, which may itself call onPageSelected.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                NavigationTabStrip.this.index = position;
                invalidate();
            }
        });
        this.index = index;
        viewPager.setCurrentItem(index);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 44dp of height unless the parent's spec fixes or caps it lower; at density 2
        // that is 88px.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.round(44 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles.length == 0) {
            return;
        }
        float tab = getWidth() / (float) titles.length;
        // Centers the text vertically, since ascent is negative and descent positive: height 88,
        // ascent -28, descent 8 gives 44 - (-20)/2 = 54.
        float baseline = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2;
        for (int i = 0; i < titles.length; i++) {
            paint.setColor(i == index ? activeColor : inactiveColor);
            // Each title is centered in its slot: width 300 and 3 titles give slots of 100, with
            // centers at 50, 150 and 250.
            canvas.drawText(titles[i], tab * i + tab / 2, baseline, paint);
        }
        paint.setColor(activeColor);
        if (stripType == StripType.POINT) {
            // Dot of radius 3dp, centered 6dp above the bottom; the else branch draws a 3dp bar
            // spanning the whole slot.
            canvas.drawCircle(tab * index + tab / 2, getHeight() - 6 * density, 3 * density, paint);
        } else {
            canvas.drawRect(tab * index, getHeight() - 3 * density, tab * (index + 1), getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && titles.length > 0) {
            // The x position divided by the slot width gives the tab; min covers x equal to the
            // width: width 300, 3 tabs, x 300 gives 3, clamped to 2.
            int tapped = Math.min(titles.length - 1, (int) (event.getX() / (getWidth() / (float) titles.length)));
            if (viewPager != null) {
                viewPager.setCurrentItem(tapped);
            }
            index = tapped;
            invalidate();
        }
        // Claiming every event keeps the gesture here, so ACTION_UP arrives after ACTION_DOWN.
        return true;
    }
}
