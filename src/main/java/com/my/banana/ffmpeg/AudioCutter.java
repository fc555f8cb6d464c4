/*
 * Cuts part of an audio file into the shared temporary MP3 path. FFmpeg runs from a main-looper
 * message, and the listener, which must be non-null, hears of success or a fixed failure message.
 */
package com.my.banana.ffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.my.banana.login.callback.LoginListener;
import com.my.banana.common.util.StoragePaths;

public class AudioCutter extends FfmpegTask {

    public AudioCutter(String path, String begin, String end, LoginListener listener) {
        // begin and end go in verbatim as -ss start and -t length, so begin "5" and end "10" keep
        // seconds 5 to 15; -y lets each cut overwrite the same temp file.
        command = " -y -i " + "\"" + path + "\"" + " -ss " + begin + " -t " + end + " " +
                StoragePaths.getTmpMp3Path();
        resetStatistics();
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                execute((executionId, returnCode) -> {
                    if (returnCode == 0) {
                        listener.onSuccess("");
                    } else {
                        listener.onFailed("裁剪失败");
                    }
                }, command);
            }
        }.sendEmptyMessage(0);
    }

}
