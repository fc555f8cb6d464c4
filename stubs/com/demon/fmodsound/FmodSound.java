// Stand-in for com.demon:fmodsound (FMOD voice changer): saving runs ffmpeg with a pitch filter per effect type.
package com.demon.fmodsound;

import android.os.Handler;
import android.os.Looper;

import com.arthenica.mobileffmpeg.FFmpeg;

public class FmodSound {
    public static final FmodSound INSTANCE = new FmodSound();

    /** Pitch factor per effect type (1-based); other types are saved unchanged. */
    private static final double[] PITCH = {1.0, 1.6, 0.75, 1.35, 0.9, 1.15, 1.25, 0.6, 1.8};

    public interface ISaveSoundListener {
        void onFinish(String path, String savePath, int type);

        void onError(String msg);
    }

    private FmodSound() {
    }

    /** Live effect playback needs the native FMOD engine, so nothing plays. */
    public boolean isPlaying() {
        return false;
    }

    public void playSound(String path, int type) {
    }

    public void stopPlay() {
    }

    public void saveSoundAsync(String path, int type, String savePath, ISaveSoundListener listener) {
        new Thread(() -> {
            double pitch = type > 0 && type < PITCH.length ? PITCH[type] : 1.0;
            String filter = String.format(java.util.Locale.US, "aresample=44100,asetrate=%.0f,aresample=44100,atempo=%.4f", 44100 * pitch, 1 / pitch);
            int rc = FFmpeg.execute(new String[]{"-y", "-i", path, "-af", filter, savePath});
            new Handler(Looper.getMainLooper()).post(() -> {
                if (rc == 0) {
                    listener.onFinish(path, savePath, type);
                } else {
                    listener.onError("ffmpeg exit code " + rc);
                }
            });
        }).start();
    }
}
