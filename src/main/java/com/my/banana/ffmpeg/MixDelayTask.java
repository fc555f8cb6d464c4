/*
 * Mixes a looped, trimmed first audio input with a delayed second input into one output file
 * through a single FFmpeg filter graph. The constructor formats the command, registers statistics,
 * and then always posts the asynchronous run to the main thread, which reports the result code to
 * the listener.
 */
package com.my.banana.ffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.my.banana.login.callback.LoginListener;

public class MixDelayTask extends FfmpegTask {

    String commandFormat = " -i  \"%s\" -i \"%s\"  -y  -filter_complex [0:a]volume=%s[d0];[d0]aloop=loop=-1:size=2e+09[aconcat];[aconcat]atrim=00:%d[acut];[1]adelay=%s|%s,volume=%s[del1];[acut][del1]amix=2:duration=longest %s";

    public MixDelayTask(String pcmfile, String m4apath, String volumePCM, String volumeMp4, int share, int shareDuration, String opath, final LoginListener loginListener) {


        // Input 0 is scaled by volumePCM, repeated without end by aloop=-1, then cut by atrim
        // using shareDuration. Input 1 is delayed by share on two channels (share=1500 gives
        // adelay=1500|1500) and scaled by volumeMp4. amix with duration=longest keeps the longer
        // stream's length.
        command = String.format(" -i  \"%s\" -i \"%s\"  -y  -filter_complex [0:a]volume=%s[d0];[d0]aloop=loop=-1:size=2e+09[aconcat];[aconcat]atrim=00:%d[acut];[1]adelay=%s|%s,volume=%s[del1];[acut][del1]amix=2:duration=longest \"%s\""
                , pcmfile
                , m4apath
                , volumePCM
                , shareDuration
                , share
                , share
                , volumeMp4
                , opath);

        resetStatistics();
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Return code 0 counts as success, and any other code reports a fixed failure
                // message.
                execute((executionId, returnCode) -> {
                    if (returnCode == 0) {
                        loginListener.onSuccess("");
                    } else {
                        loginListener.onFailed("导出MP4文件失败");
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
            public void apply(Statistics statistics) {
                statistics.getTime();
                if (progressCallback != null) {
                    progressCallback.onProgress(Integer.parseInt("" + 1));
                }
            }
        });
    }
}
