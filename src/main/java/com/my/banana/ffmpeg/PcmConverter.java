/*
 * Converts an audio file into raw, headerless PCM: signed 16-bit little-endian, mono, 16 kHz. With
 * no listener, FFmpeg runs synchronously in the constructor; otherwise a main-looper message runs
 * it and reports the return code to the listener.
 */
package com.my.banana.ffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.my.banana.login.callback.LoginListener;

public class PcmConverter extends FfmpegTask {

    private String inputPath;
    private String outputPath;

    public PcmConverter(String path, String output, LoginListener listener) {
        this.inputPath = path;
        this.outputPath = output;
        // With -f s16le the output has no WAV header, so readers must already know the format; one
        // second of output is 16000 × 2 = 32000 bytes.
        command = " -y -i " + "\"" + inputPath + "\"" + " -acodec pcm_s16le -f s16le -ac 1 -ar 16000 " + "\"" + outputPath + "\"";
        if (listener == null) {
            FFmpeg.execute(command);
        } else {
            resetStatistics();
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    execute(new ExecuteCallback() {
                        @Override
                        public void apply(long executionId, int returnCode) {
                            if (returnCode == 0) {
                                listener.onSuccess("");
                            } else {
                                listener.onFailed("操作失败!");
                            }
                        }
                    }, command);
                }
            }.sendEmptyMessage(0);
        }
    }

    @Override
    public void resetStatistics() {
        super.resetStatistics();
        // The callback is library-wide, so it replaces whichever task registered last, and it
        // reports a constant 1 on each update rather than a fraction of the work done.
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics newStatistics) {
                newStatistics.getTime();
                if (progressCallback != null) {
                    progressCallback.onProgress(Integer.parseInt("1"));
                }
            }
        });
    }

}
