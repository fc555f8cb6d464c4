package com.my.widget.wheelview;

/**
 * Told when the user starts turning the wheel and when it settles on an item.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
