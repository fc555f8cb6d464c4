package com.my.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Picks a pause length by dragging; reports 0 to 100, which the caller reads as tenths of a second.
 */
public class DelayTimeView extends BarView {

    public interface ProgressListener {
        void onProgress(int progress);
    }

    private ProgressListener listener;

    public DelayTimeView(Context context, AttributeSet attrs) {
        super(context, attrs, 100);
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    void onPicked(float progress, boolean end) {
        if (listener != null) {
            listener.onProgress(Math.round(progress));
        }
    }
}
