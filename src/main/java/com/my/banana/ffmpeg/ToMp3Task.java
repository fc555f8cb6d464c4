/*
 * Re-encodes one audio file to MP3 at 16 kHz stereo and runs the conversion asynchronously from
 * the main thread, reporting success or failure to the listener.
 */
package com.my.banana.ffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.my.banana.login.callback.LoginListener;

public class ToMp3Task extends FfmpegTask {

    public ToMp3Task(String ipath, String opath, final LoginListener loginListener) {

        this.command = " -i \""+ipath+"\" -ar 16000 -ac 2 -acodec libmp3lame -q:a 4 -y \""+opath+"\"";

        resetStatistics();

        // Posting an empty message defers execute until the main looper handles it, so execute
        // starts from the main thread's queue rather than inside the constructor.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                execute(new ExecuteCallback() {
                    @Override
                    public void apply(long executionId, int returnCode) {
                        if (returnCode == 0) {
                            // On success the listener gets the input path, not opath.
                            loginListener.onSuccess(ipath);
                        } else {
                            loginListener.onFailed("导出MP4文件失败");
                        }
                    }
                }, command);
            }
        }.sendEmptyMessage(0);
    }

}
