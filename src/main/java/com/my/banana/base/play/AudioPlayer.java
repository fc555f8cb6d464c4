/*
 * Plays one source at a time. play(String) hands a file or URL to a MediaPlayer that prepares
 * asynchronously and reports through PlaybackListener. play(String, PcmListener) streams a raw PCM
 * file to an AudioTrack on its own thread and reports through Callback. Each play first calls
 * stop. The mediaPlayer and pcmThread fields act as ownership tokens: a callback from a replaced
 * player, or from a thread that is no longer pcmThread, does nothing. The preparing and playing
 * flags follow these transitions and are reset in releaseMediaPlayer.
 */
package com.my.banana.base.play;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Plays one source at a time: audio files and URLs through MediaPlayer (PlaybackListener), or a raw
 * recording segment (16 kHz, mono, 16-bit PCM) through AudioTrack (Callback, PcmListener). Starting
 * a new source stops the previous one.
 */
public class AudioPlayer {
    private static final int PCM_RATE = 16000;

    private final Callback callback;
    private PlaybackListener listener;
    private MediaPlayer mediaPlayer;
    private float volume = 1f;
    private boolean preparing;
    private boolean playing;
    private volatile Thread pcmThread;

    public interface PlaybackListener {
        void onPrepared();

        void onStart();

        void onStop();

        void onCompletion2();
    }

    public interface Callback {
        void onStart();

        void onStop();

        void onError(String message);

        /** The PCM segment has played to its end. */
        void onSegmentDone();
    }

    public interface PcmListener {
        void onPcmData(byte[] data);
    }

    public AudioPlayer() {
        this(null);
    }

    public AudioPlayer(Callback callback) {
        this.callback = callback;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * A PCM track takes the volume only when it starts; a later call changes only the MediaPlayer.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /** True while playing. */
    public boolean isPlaying() {
        return playing;
    }

    /** True from play() until the source starts playing (it is loading). */
    public boolean isPreparing() {
        return preparing;
    }

    public void play(String path) {
        stop();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        preparing = true;
        player.setVolume(volume, volume);
        player.setOnPreparedListener(mp -> {
            // This identity test ignores the listeners of a player that a later play or stop has
            // replaced.
            if (mediaPlayer != mp) {
                return;
            }
            if (listener != null) {
                listener.onPrepared();
            }
            mp.start();
            preparing = false;
            playing = true;
            if (listener != null) {
                listener.onStart();
            }
        });
        player.setOnCompletionListener(mp -> {
            if (mediaPlayer != mp) {
                return;
            }
            // Completion releases the player and sends only onCompletion2; onStop is not sent
            // here.
            releaseMediaPlayer();
            if (listener != null) {
                listener.onCompletion2();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mediaPlayer == mp) {
                stop();
            }
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        });
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            // preparing is already true here, so stop releases the player and sends onStop.
            stop();
        }
    }

    /** Plays a PCM file on a new thread, handing each block to pcmListener before it is played. */
    public void play(String path, PcmListener pcmListener) {
        stop();
        // Set before the thread starts so that isPlaying is true at once.
        playing = true;
        Thread thread = new Thread(() -> playPcm(path, pcmListener), "pcm-play");
        pcmThread = thread;
        thread.start();
    }

    private void playPcm(String path, PcmListener pcmListener) {
        Thread self = Thread.currentThread();
        // At least 3200 bytes, which is 100 ms at 16000 two-byte samples per second.
        int size = Math.max(AudioTrack.getMinBufferSize(PCM_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), 3200);
        AudioTrack track = null;
        try (InputStream in = new FileInputStream(path)) {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, PCM_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
            track.setStereoVolume(volume, volume);
            track.play();
            if (callback != null) {
                callback.onStart();
            }
            byte[] buffer = new byte[size];
            long frames = 0;
            int n;
            while (pcmThread == self && (n = in.read(buffer)) > 0) {
                // Each block is a fresh copy because buffer is reused on the next read and the
                // listener may keep the array.
                byte[] block = new byte[n];
                System.arraycopy(buffer, 0, block, 0, n);
                if (pcmListener != null) {
                    pcmListener.onPcmData(block);
                }
                track.write(block, 0, n);
                // Each mono 16-bit frame is two bytes.
                frames += n / 2;
            }
            // The track plays its buffered tail after the last write; it is waited for before the stop.
            long deadline = System.currentTimeMillis() + (frames - track.getPlaybackHeadPosition() + size / 2) * 1000L / PCM_RATE;
            // The deadline bounds this wait so that a head that stops advancing cannot hold the
            // thread. For example, 48000 frames written, head at 40000 and size 3200 give (8000 +
            // 1600) * 1000 / 16000 = 600 ms.
            while (pcmThread == self && track.getPlaybackHeadPosition() < frames && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
            }
            // Only the thread that still owns pcmThread reports the end; after stop or a newer
            // play it exits without a callback.
            if (pcmThread == self) {
                pcmThread = null;
                playing = false;
                if (callback != null) {
                    callback.onSegmentDone();
                }
            }
        } catch (Exception e) {
            if (pcmThread == self) {
                pcmThread = null;
                playing = false;
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            }
        } finally {
            if (track != null) {
                try {
                    // stop throws IllegalStateException on a track that never initialised; release
                    // still runs.
                    track.stop();
                } catch (IllegalStateException ignored) {
                }
                track.release();
            }
        }
    }

    /** Stops whatever plays or loads and tells the listener or callback; does nothing when idle. */
    public void stop() {
        // Read before the fields are cleared, so onStop goes out only when something was loading
        // or playing.
        boolean active = playing || preparing;
        if (pcmThread != null) {
            // Clearing the token ends the PCM loop; that thread then stops and releases its own
            // track.
            pcmThread = null;
            playing = false;
            if (callback != null) {
                callback.onStop();
            }
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            releaseMediaPlayer();
            if (active && listener != null) {
                listener.onStop();
            }
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        preparing = false;
        playing = false;
    }
}
