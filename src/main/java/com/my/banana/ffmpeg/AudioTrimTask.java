/*
 * Extracts the audio between two millisecond offsets of a file into a given output, with video
 * dropped. The constructor converts the offsets to seconds. A main-looper message then builds and
 * runs the FFmpeg command and reports the return code to the listener, which must be non-null.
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

public class AudioTrimTask extends FfmpegTask {
    private float startSec = 0f;
    private float endSec = 1f;
    private float duration = 1000;
    private String inputPath = "";
    private String outputPath = "";

    public AudioTrimTask(String inputPath_, String outputPath_, float start, float end, LoginListener listener) {
        inputPath = inputPath_;
        outputPath = outputPath_;
        // Milliseconds become seconds: start 1500 and end 4000 give 1.5 and 4.0.
        startSec = start / 1000.0f;
        endSec = end / 1000.0f;
        FFprobe.getMediaInformation(inputPath);

        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {

                    // The length in seconds, 4.0 − 1.5 = 2.5 in that example, is what goes after
                    // -to; the single quotes keep a path with spaces as one argument when the
                    // command string is split.
                    duration = endSec - startSec;
                    command = String.format("-ss %s -i '%s' -to %s -vn '%s' -y", startSec, inputPath, duration, outputPath);
                    execute((executionId, returnCode) -> {
                        if (returnCode == 0) {
                        listener.onSuccess("");
                        } else {
                        listener.onFailed("操作失败!");
                        }
                    }, command);
                }
            }
        }.sendEmptyMessage(0);
        resetStatistics();
    }

    @Override
    public void resetStatistics() {
        super.resetStatistics();
        // Registers an empty library-wide statistics callback, which replaces whatever another
        // task registered before.
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics newStatistics) {

            }
        });
    }

}
