/*
 * Rewrites an audio file with its volume changed, MP3-encoded through FFmpeg. The constructor
 * picks a default output path and formats the command from commandFormat. It then either runs the
 * command synchronously or, with a listener, registers statistics and posts an asynchronous run to
 * the main thread that reports the return code.
 */
package com.my.banana.ffmpeg;

import com.my.banana.common.util.ErrorReporter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.my.banana.common.util.FileUtil;
import com.my.banana.login.callback.LoginListener;

public class VolumeTask extends FfmpegTask {

    /**
     * Filled in order with the input path, the volume value and the output path. -q:a 0 asks
     * libmp3lame for its highest VBR quality, and -y overwrites the output.
     */
    String commandFormat = "-i \"%s\" -af: volume=%s -c:a libmp3lame -q:a 0 -y \"%s\" ";
    private String volume;

    public VolumeTask(String ipath, String opath, String volume, final LoginListener loginListener) {
        this.volume = volume;
        if (opath == null) {
            // A null opath puts the result, named volume.mp4, in the directory string FileUtil
            // returns for the input.
            opath = FileUtil.getParentDirectory(ipath) + "volume.mp4";
        }
        this.command = String.format(commandFormat, ipath, this.volume, opath);
        ErrorReporter.log("command :: " + command);
        if (loginListener == null) {
            // Without a listener this blocks the calling thread until FFmpeg finishes, and the
            // return code is discarded.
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
                                loginListener.onSuccess("");
                            } else {
                                loginListener.onFailed("操作失败!");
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
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {
                statistics.getTime();
                if (progressCallback != null) {
                    progressCallback.onProgress(Integer.parseInt("" + 1));
                }
            }
        });
    }
}
