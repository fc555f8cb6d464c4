/*
 * Converts a media file into a mono 16 kHz MP3 with FFmpeg. Without a listener it runs
 * synchronously on the calling thread. With a listener it runs asynchronously from a handler
 * message posted to the main looper and passes the output path to onSuccess.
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


public class ToMp3Task2 extends FfmpegTask {

    public ToMp3Task2(String newFilePath, String outMp3Path, LoginListener listener) {
        super();

        command = " -i \"" + newFilePath + "\" -f mp3 -ac 1 -ar 16000 -acodec libmp3lame -y " + outMp3Path;
        // -f mp3 and libmp3lame set the container and codec, -ac 1 and -ar 16000 force mono at
        // 16000 Hz, and -y overwrites any existing output file.
        final String[] arguments = {"-i", newFilePath, "-f", "mp3", "-ac", "1", "-ar", "16000",
                "-acodec", "libmp3lame", "-y", outMp3Path};
        // Without a listener the conversion runs synchronously.
        if (listener == null) {
            // This call blocks until FFmpeg finishes, and its return code is not checked.
            FFmpeg.execute(arguments);
        } else {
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

                            if (returnCode == 0) {

                                listener.onSuccess(outMp3Path);

                            } else {
                                listener.onFailed("导出MP4文件失败");
                            }
                        }
                    });
                }
            }.sendEmptyMessage(0);
        }
    }

}
