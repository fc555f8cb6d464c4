/*
 * Turns a still image and an audio track into a video file with FFmpeg. It runs asynchronously on
 * the main thread through a posted handler message and gives the output path to the listener on
 * success.
 */
package com.my.banana.ffmpeg;

import com.my.banana.common.util.ErrorReporter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.my.banana.login.callback.LoginListener;


public class Mp3ToMp4Task extends FfmpegTask {

    public Mp3ToMp4Task(String img, String mp3UrlStr, String path, LoginListener listener) {

        super();

        command = "-loop 1 -i " + img + " -i \"" + mp3UrlStr + "\" -s  \"640*480\" -pix_fmt yuv420p -shortest -y \"" + path + "\"";
        // -loop 1 repeats the image without end and -shortest stops at the end of the audio, so
        // the video lasts as long as the track. yuv420p and the 640*480 size fix the picture
        // format, and -y overwrites any existing output.
        final String[] arguments = {"-loop", "1", "-i", img, "-i", mp3UrlStr, "-s", "640*480",
                "-pix_fmt", "yuv420p", "-shortest", "-y", path};
        ErrorReporter.log("Mp3ToMp4  command==" + command);
        resetStatistics();

        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ErrorReporter.log(command);
                Config.resetStatistics();
                Config.enableStatisticsCallback(null);
                FFmpeg.executeAsync(arguments, new ExecuteCallback() {

                    @Override
                    public void apply(long executionId, int returnCode) {
                        ErrorReporter.log("Mp3ToMp4  returnCode==" + returnCode);
                        ErrorReporter.log("Mp3ToMp4  executeOutput==" + executionId);

                        if (returnCode == 0) {

                            // The listener gets the output path here, not an empty string.
                            listener.onSuccess(path);

                        } else {
                            listener.onFailed("导出MP4文件失败");
                        }
                    }
                });
            }
        }.sendEmptyMessage(0);
    }

}
