/*
 * Places RecyclerView children left to right in rows of unequal widths, like wrapped words, and
 * starts a new row when the next child would pass the parent's width. Each layout pass measures
 * and places every adapter position from the top. A running left edge, a top edge and the tallest
 * height in the current row carry the layout from one child to the next.
 */
package com.my.banana.ui.adapter.rv;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 适合条目宽度不等的布局
 */
public class WordWrapLayoutManager extends RecyclerView.LayoutManager {
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {


        // Attached children are scrapped first, so each pass can add every position again without
        // leaving duplicates on screen.
        detachAndScrapAttachedViews(recycler);
        //获取父控件的宽度
        int width = getWidth();
        //记录左边布局开始的位置
        int left = 0;
        //记录顶部布局开始的位置
        int top = 0;
        //记录当前行最大高度，用于换行的时候顶部位置的累加
        int lineMaxHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            //将条目添加到界面上
            addView(view);
            //测量条目，用于获取条目的宽高
            measureChild(view, 0, 0);
            //获取Item宽高
            int wewidth = getDecoratedMeasuredWidth(view);
            int heiight = getDecoratedMeasuredHeight(view);
            //记录左边累计位置
            left += wewidth;
            // left now holds this child's right edge. For example, with width 300, an edge of 250
            // plus a child 60 wide gives 310, so the child goes to a new row.
            if (left <= width) {
                //当前行还可以布局
                //单纯的布局item位置
                layoutDecorated(view, left - wewidth, top, left, top + heiight);
                //刷新当前行最大高度
                lineMaxHeight = Math.max(lineMaxHeight, heiight);
            } else {
                //新起一行
                if (lineMaxHeight == 0) {
                    lineMaxHeight = heiight;
                }
                //顶部先累加
                top += lineMaxHeight;
                //Item重新布局
                layoutDecorated(view, 0, top, wewidth, top + heiight);
                //重置累加变量
                left = wewidth;
                // The wrapped child opens the new row, so its width becomes the running edge and
                // its height the row's starting maximum.
                lineMaxHeight = heiight;
            }
        }
    }
}
