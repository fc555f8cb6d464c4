// Stand-in for FlycoTabLayout (com.flyco.tablayout) segment tabs: a row of TextViews; a click selects a tab and tells the listener.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

public class SegmentTabLayout extends LinearLayout {
    private int currentTab;
    private int indicatorColor = Color.parseColor("#222831");
    private int textSelectColor = Color.WHITE;
    private int textUnselectColor = Color.parseColor("#222831");
    private int barStrokeColor = indicatorColor;
    private OnTabSelectListener listener;

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        // XML attributes are not read, so tabs keep the fixed colors below. FlycoTabLayout applies
        // its tl_ attributes.
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * An empty array just leaves no tabs. FlycoTabLayout throws IllegalStateException for null or
     * empty titles.
     */
    public void setTabData(String[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            final int position = i;
            tab.setOnClickListener(v -> {
                if (position == currentTab) {
                    if (listener != null) listener.onTabReselect(position);
                } else {
                    setCurrentTab(position);
                    if (listener != null) listener.onTabSelect(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        updateTabs();
    }


    public void setIndicatorColor(int color) {
        indicatorColor = color;
        updateTabs();
    }

    public void setTextSelectColor(int color) {
        textSelectColor = color;
        updateTabs();
    }

    public void setBarStrokeColor(int color) {
        barStrokeColor = color;
        updateTabs();
    }

    private void updateTabs() {
        GradientDrawable bar = new GradientDrawable();
        bar.setStroke(2, barStrokeColor);
        setBackground(bar);
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == currentTab;
            tab.setSelected(selected);
            tab.setTextColor(selected ? textSelectColor : textUnselectColor);
            // The selected tab gets a flat background fill. FlycoTabLayout draws a rounded
            // indicator that slides between tabs.
            tab.setBackgroundColor(selected ? indicatorColor : Color.TRANSPARENT);
        }
    }
}
