/*
 * Runs FFmpeg on one input file with caller-supplied arguments appended after it. A main-looper
 * message runs the command and reports the return code to the listener, which must be non-null.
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

public class FfmpegRawCommand extends FfmpegTask {
    String commandTemplate = "-i \"%s\" %s";

    public FfmpegRawCommand(String inputPath, String args, LoginListener listener) {
        FFprobe.getMediaInformation(inputPath);
        // args go in unchanged after the quoted input, so they must name the output themselves;
        // for example, args "-vn \"out.mp3\" -y" give -i "in.wav" -vn "out.mp3" -y.
        command = String.format(commandTemplate, inputPath, args);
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
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics newStatistics) {
            }
        });
    }

}
