/*
 * Trims an audio file to a millisecond range with FFmpeg's atrim filter and writes the result to a
 * given output. The command is built in the constructor and run from a main-looper message, which
 * reports success or failure to the listener; the listener must be non-null.
 */
package com.my.banana.ffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.my.banana.login.callback.LoginListener;

public class AudioVolumeTrim extends FfmpegTask {
    String commandTemplate = "-i \"%s\" -af atrim=%s:%s,volume=%s \"%s\" -y";

    public AudioVolumeTrim(String inputPath, String outputPath, int start, int end, LoginListener listener) {
        double volume = 1.0;
        FFprobe.getMediaInformation(inputPath);
        // Offsets become seconds and the volume stays 1.0, so start 1500 and end 4000 give -af
        // atrim=1.5:4.0,volume=1.0.
        command = String.format(commandTemplate, inputPath, start / 1000.0, end / 1000.0, volume, outputPath);
        resetStatistics();
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                execute((executionId, returnCode) -> {
                    if (returnCode == 0) {
                        listener.onSuccess("");
                    } else {
                        listener.onFailed("操作失败!");
                    }
                }, command);
            }
        }.sendEmptyMessage(0);
    }

    @Override
    public void resetStatistics() {
        super.resetStatistics();
        // Registers an empty library-wide statistics callback, replacing any other task's one.
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics newStatistics) {

            }
        });
    }

}
