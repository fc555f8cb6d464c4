// Stand-in for com.demon:fmodsound (FMOD voice changer): each effect type is an ffmpeg filter (a pitch shift, or an echo
// for 9-11); saving runs it into the file asked for, playing runs it into a temporary file that MediaPlayer plays.
package com.demon.fmodsound;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.io.IOException;

public class FmodSound {
    public static final FmodSound INSTANCE = new FmodSound();

    /** Pitch factor per effect type (1-based); other types are saved unchanged. */
    private static final double[] PITCH = {1.0, 1.6, 0.75, 1.35, 0.9, 1.15, 1.25, 0.6, 1.8};
    /** Effect types 9-11 (square, valley, auditorium): echoes of growing delay (ms) and fading strength. */
    private static final String[] ECHO = {"aecho=0.8:0.9:60|120:0.4|0.3", "aecho=0.8:0.8:500|1000:0.5|0.3", "aecho=0.8:0.9:40|80|120:0.5|0.4|0.3"};

    private MediaPlayer player;
    private File played;

    public interface ISaveSoundListener {
        void onFinish(String path, String savePath, int type);

        void onError(String msg);
    }

    private FmodSound() {
    }

    public synchronized boolean isPlaying() {
        return player != null;
    }

    /** Plays the file with the effect, from a temporary copy made with it; isPlaying until it ends or stopPlay. */
    public void playSound(String path, int type) {
        try {
            File out = File.createTempFile("tone", ".mp3");
            if (FFmpeg.execute(new String[]{"-y", "-i", path, "-af", filter(type), out.getPath()}) != 0) return;
            new Handler(Looper.getMainLooper()).post(() -> {
                stopPlay();
                try {
                    MediaPlayer p = new MediaPlayer();
                    p.setDataSource(out.getPath());
                    p.setOnCompletionListener(mp -> stopPlay());
                    p.prepare();
                    p.start();
                    synchronized (this) {
                        player = p;
                        played = out;
                    }
                } catch (IOException e) {
                    out.delete();
                }
            });
        } catch (IOException e) {
            // no room for the temporary copy: nothing plays
        }
    }

    public synchronized void stopPlay() {
        if (player != null) {
            player.release();
            played.delete();
            player = null;
        }
    }

    public void saveSoundAsync(String path, int type, String savePath, ISaveSoundListener listener) {
        new Thread(() -> {
            int rc = FFmpeg.execute(new String[]{"-y", "-i", path, "-af", filter(type), savePath});
            new Handler(Looper.getMainLooper()).post(() -> {
                if (rc == 0) {
                    listener.onFinish(path, savePath, type);
                } else {
                    listener.onError("ffmpeg exit code " + rc);
                }
            });
        }).start();
    }

    private static String filter(int type) {
        if (type >= 9 && type < 9 + ECHO.length) return ECHO[type - 9];
        double pitch = type > 0 && type < PITCH.length ? PITCH[type] : 1.0;
        return String.format(java.util.Locale.US, "aresample=44100,asetrate=%.0f,aresample=44100,atempo=%.4f", 44100 * pitch, 1 / pitch);
    }
}
