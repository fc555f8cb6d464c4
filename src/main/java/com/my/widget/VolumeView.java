package com.my.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.my.banana.common.util.AppPreferences;

/**
 * Picks the volume of the "music" or "text" track in tenths, 0 to 200 (10 is 100%). It starts
 * from the volume saved for its type.
 */
public class VolumeView extends BarView {

    public interface ProgressListener {
        void onVolumeChanged(String type, int progress);

        void onVolumeTouchEnd();
    }

    private ProgressListener listener;
    private String type;

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs, 200);
    }

    public void setType(String type) {
        this.type = type;
        AppPreferences prefs = AppPreferences.getInstance();
        setValue(("music".equals(type) ? prefs.getBackgroundMusicVolume() : prefs.getTextVolume()) * 10);
    }

    /** "able" lets the user drag it, "enable" locks it. */
    public void setEnbleTouch(String state) {
        setEnabled("able".equals(state));
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    void onPicked(float progress, boolean end) {
        if (listener != null) {
            listener.onVolumeChanged(type, Math.round(progress));
            if (end) {
                listener.onVolumeTouchEnd();
            }
        }
    }
}
