/*
 * Joins the '|'-separated input files end to end into one MP3 by building an FFmpeg command in the
 * constructor. With no listener it runs synchronously. Otherwise statistics are registered, the
 * run is posted to the main thread, and the return code picks the listener's success or failure
 * call.
 */
package com.my.banana.ffmpeg;

import com.my.banana.common.util.ErrorReporter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.my.banana.login.callback.LoginListener;

public class ConcatTask extends FfmpegTask {

    // ipathes holds the input files separated by '|'
    public ConcatTask(String ipathes, String opath, final LoginListener loginListener) {


        // The pipe is escaped because split takes a regex. "a.mp3|b.mp3" gives two entries, while
        // an empty string gives one empty entry.
        String a[] = ipathes.split("\\|");

        for (int i = 0; i < a.length; i++) {
            command = command + " -i \"" + a[i] + "\"";
        }
        // Input order above sets the concat order, and n must equal the number of -i entries.
        // v=0:a=1 makes the output audio only, and -y overwrites opath.
        command = command + " -filter_complex [0:0]concat=n=" + a.length + ":v=0:a=1[out] -map [out]  -c:a libmp3lame -q:a 2 -y \"" + opath + "\"";
        ErrorReporter.log("command :: " + command);

        if (loginListener == null) {
            // Without a listener the command runs on the calling thread and only its return code
            // is logged.
            ErrorReporter.log("execute = " + FFmpeg.execute(command));
        } else {
            resetStatistics();
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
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
