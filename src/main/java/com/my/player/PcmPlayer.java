/*
 * play ends any running playback, reads duration and start position from the stream and starts a
 * worker thread that feeds the file to an AudioTrack. The worker field marks ownership: a thread
 * keeps writing, updates position and reports only while worker still refers to it, and halt takes
 * ownership away. When the data runs out, the worker waits for the track to drain. Then, on the
 * main thread, it clears worker and reports Ended and Reset, or Stopped after a failure.
 */
package com.my.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.my.player.source.PcmStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a PcmStream through an AudioTrack on its own thread. Positions and durations are in ms.
 */
public class PcmPlayer {

    /**
     * Delivers the end-of-stream callbacks on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlaybackListener listener;
    /**
     * Written by callers and by the end-of-stream post, and read by the worker at each step, hence
     * volatile.
     */
    private volatile Thread worker;
    /**
     * Written by the worker and read by callers through getCurrentPosition.
     */
    private volatile int position;
    private int duration;

    public void init(PlaybackListener listener) {
        this.listener = listener;
    }

    public void play(PcmStream stream) {
        // Stopping first leaves only the new thread as owner.
        halt();
        duration = stream.getDuration();
        position = stream.getStartPosition();
        Thread thread = new Thread(() -> run(stream), "PcmPlayer");
        worker = thread;
        thread.start();
        if (listener != null) {
            listener.onPlaybackStarted();
        }
    }

    public void pause() {
        // Stopped is reported only when something was playing, so a second pause reports nothing.
        if (halt() && listener != null) {
            listener.onPlaybackStopped();
        }
    }

    /** Stops playing; the position where it stopped stays readable. */
    public void stop() {
        pause();
    }

    public void release() {
        // Ends playback without any callback, then drops the listener.
        halt();
        listener = null;
    }

    public boolean isPlaying() {
        // Stays true after the last data is written, until the main-thread post clears worker.
        return worker != null;
    }

    public int getCurrentPosition() {
        return position;
    }

    public int getDuration() {
        return duration;
    }

    /** Ends the playing thread and waits for it; false when nothing was playing. */
    private boolean halt() {
        Thread thread = worker;
        if (thread == null) {
            return false;
        }
        worker = null;
        try {
            // Waits at most one second. A thread still blocked in write exits later on its own
            // without reporting, since it no longer owns worker.
            thread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    private void run(PcmStream stream) {
        Thread self = Thread.currentThread();
        int channelConfig = stream.channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int encoding = stream.bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        // Never smaller than 4096 bytes; the same size is used for each read.
        int bufferSize = Math.max(4096, AudioTrack.getMinBufferSize(stream.sampleRate, channelConfig, encoding));
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, stream.sampleRate, channelConfig, encoding,
                bufferSize, AudioTrack.MODE_STREAM);
        boolean failed = false;
        try (InputStream in = stream.open()) {
            track.play();
            byte[] buffer = new byte[bufferSize];
            long written = 0;
            int n;
            // Checked before each read, so a halt takes effect after at most one more write.
            while (worker == self && (n = in.read(buffer)) > 0) {
                track.write(buffer, 0, n);
                written += n;
                // The head counts frames played since this stream's start: at 44100 Hz, 22050
                // frames played from a 5000 ms start give 5500.
                position = stream.getStartPosition() + (int) (track.getPlaybackHeadPosition() * 1000L / stream.sampleRate);
            }
            if (worker == self) {
                // Uses the same channel and encoding choice as the track, so written bytes convert
                // to frames.
                int frameSize = (stream.channels == 2 ? 2 : 1) * (stream.bits == 8 ? 1 : 2);
                long frames = written / frameSize;
                long deadline = System.currentTimeMillis()
                        + (frames - track.getPlaybackHeadPosition() + bufferSize / frameSize) * 1000L / stream.sampleRate;
                while (worker == self && track.getPlaybackHeadPosition() < frames
                        && System.currentTimeMillis() < deadline) {
                    position = stream.getStartPosition() + (int) (track.getPlaybackHeadPosition() * 1000L / stream.sampleRate);
                    try {
                        // Polls every 10 ms so position keeps moving while the tail plays.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and stops waiting; the track is still
                        // stopped below.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                track.stop();
            }
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            failed = true;
        } finally {
            // The track is released on every path, including after a halt.
            track.release();
        }
        if (worker != self) {
            // A halted thread leaves without reporting; the caller that took ownership decides
            // what is reported.
            return;
        }
        final boolean ended = !failed;
        if (ended) {
            // A clean end pins position to the full duration, even if the head count fell short of
            // it.
            position = duration;
        }
        mainHandler.post(() -> {
            // A stop or a new play since the end takes over.
            if (worker == self) {
                // Clearing worker before the callbacks lets them call play again at once.
                worker = null;
                if (!ended) {
                    if (listener != null) {
                        listener.onPlaybackStopped();
                    }
                    return;
                }
                if (listener != null) {
                    listener.onPlaybackEnded();
                }
                // Checked again because the Ended callback may have called release, which clears
                // the listener.
                if (listener != null) {
                    listener.onPlaybackReset();
                }
            }
        });
    }
}
