/*
 * Joins several audio files end to end into one MP3 with FFmpeg's concat filter. The constructor
 * builds a logged command string and an argument array side by side. Without a listener it runs
 * FFmpeg at once on the calling thread. With a listener it posts to the main looper, runs FFmpeg
 * asynchronously and reports the result through the listener.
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

import java.util.ArrayList;


public class ConcatAudioTask extends FfmpegTask {

    public ConcatAudioTask(ArrayList<String> paths, String outPath, LoginListener listener) {
        super();
        ArrayList<String> args = new ArrayList<>();
        int i = 0;
        // After the loop, i equals the number of inputs, so three paths give concat=n=3 and an
        // empty list gives n=0 with no inputs.
        for (; i < paths.size(); i++) {
            command += " -i " + paths.get(i);
            args.add("-i");
            args.add(paths.get(i));
        }
        command += " -filter_complex [0:0]concat=n=" + i + ":v=0:a=1[out] -map [out] " +
                " -c:a libmp3lame -q:a 2 " + outPath;
        args.add("-filter_complex");
        args.add("[0:0]concat=n=" + i + ":v=0:a=1[out]");
        args.add("-map");
        args.add("[out]");
        // The output is encoded with LAME at variable quality level 2.
        args.add("-c:a");
        args.add("libmp3lame");
        args.add("-q:a");
        args.add("2");
        args.add(outPath);
        final String[] arguments = args.toArray(new String[0]);
        ErrorReporter.log("command :: " + command);

        // Without a listener the command runs synchronously.
        if (listener == null) {
            // This call blocks until FFmpeg finishes; the return code is only logged.
            int execute = FFmpeg.execute(arguments);
            ErrorReporter.log("execute = " + execute);
        } else {

            resetStatistics();
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    ErrorReporter.log(command);
                    Config.resetStatistics();
                    Config.enableStatisticsCallback(null);
                    // Return code 0 calls onSuccess; any other code calls onFailed with a fixed
                    // message.
                    FFmpeg.executeAsync(arguments, (executionId, returnCode) -> {
                        if (returnCode == 0) {

                            listener.onSuccess("");

                        } else {
                            listener.onFailed("导出MP4文件失败");
                        }
                    });
                }
            }.sendEmptyMessage(0);
        }
    }


    @Override
    public void resetStatistics() {
        super.resetStatistics();
        // Installs a library-wide callback that passes each statistics update on to
        // progressCallback whenever one is set.
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics statistics) {

                statistics.getTime();
                if(progressCallback!=null){
                    progressCallback.onProgress(Integer.parseInt("1"));
                }

            }
        });
    }
}
