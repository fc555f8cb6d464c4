/*
 * Mixes two audio inputs into one MP3 with a single FFmpeg filter graph; the first input is
 * looped, trimmed and volume-scaled. After logging the command to analytics, it runs FFmpeg
 * synchronously when there is no listener, or otherwise from a main-looper message that reports
 * the return code.
 */
package com.my.banana.ffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.my.banana.MyApplication;
import com.my.banana.Analytics;
import com.my.banana.login.callback.LoginListener;

public class AudioMixer extends FfmpegTask {

    public AudioMixer(String path, String loop, String trim, String volume, String delay, String output, LoginListener listener) {

        // Input 0 loops endlessly (aloop=-1) until atrim, given the trim text verbatim such as
        // "start=0:end=30", cuts it to a finite length; the delay argument sets input 1's volume,
        // and amix lasts as long as the longer stream.
        command = " -i " + " \"" + path + "\"" + " -vn -i " + "\"" + loop + "\"" + " -vn -y  -filter_complex [0:a]volume=1.0[d0];" +
                "[d0]aloop=loop=-1:size=2e+09[aconcat];" +
                "[aconcat]atrim=" + trim + ",volume=" + volume + ":eval=frame[acut];" +
                "[1]adelay=1.0|1.0,volume=" + delay + "[del1];[acut][del1]amix=2:duration=longest  -c:a libmp3lame -q:a 0 " + "\"" + output + "\"";
        Analytics.onEvent(MyApplication.getInstance(),"mp3FFmepgEncode","mixAudios command: " + command);
        if (listener == null) {
            FFmpeg.execute(command);
        } else {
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
    }

    @Override
    public void resetStatistics() {
        super.resetStatistics();
        // The statistics callback is library-wide, so the last task to register receives every
        // update; it reports a constant 1, not a fraction done.
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics newStatistics) {
                if (progressCallback != null) {
                    progressCallback.onProgress(Integer.parseInt("1"));
                }
            }
        });
    }

}
