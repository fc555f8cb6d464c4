package com.my.player;

/**
 * What PcmPlayer tells its user. Started, Stopped (by pause or stop) come on the caller's thread as
 * part of the call; when the stream plays to its end, Ended and then Reset come on the main thread.
 */
public interface PlaybackListener {
    default void onPlaybackStarted() {
    }

    default void onPlaybackStopped() {
    }

    default void onPlaybackEnded() {
    }

    default void onPlaybackReset() {
    }
}
