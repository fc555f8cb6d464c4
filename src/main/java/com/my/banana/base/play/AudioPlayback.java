package com.my.banana.base.play;

/**
 * Events of a segment-by-segment synthesis playback, as the dubbing screen receives them.
 */
public class AudioPlayback {

    public interface Listener {
        void onSynthesizeStart();

        void onSynthesizeReset();

        void onSynthesizeText(String text);

        void onDismissPlaceholder();

        void onPlayFinished();
    }
}
