/*
 * A BarView built with a maximum of 100 that hands each picked value to a single listener;
 * setProgress sets the value through BarView's setValue.
 */
package com.my.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Picks the speech speed, 0 to 100 with 50 as normal, by dragging.
 */
public class ScaleView extends BarView {

    public interface ProgressListener {
        void onProgressChanged(float progress);
    }

    private ProgressListener listener;

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs, 100);
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        setValue(progress);
    }

    @Override
    void onPicked(float progress, boolean end) {
        if (listener != null) {
            listener.onProgressChanged(progress);
        }
    }
}
