/*
 * Runs one FFmpeg conversion that reads the input as raw PCM. It runs synchronously when no
 * listener is given, and otherwise posts an asynchronous run to the main thread that maps the
 * return code to the listener.
 */
package com.my.banana.ffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.my.banana.login.callback.LoginListener;

public class ToPcmTask extends FfmpegTask {
    public ToPcmTask(String ipath, String opath, final LoginListener loginListener) {

        // The format, channel, rate and codec options sit before -i, so FFmpeg applies them to
        // reading the input as raw mono 16 kHz data. The output format is left for FFmpeg to
        // choose from opath.
        this.command = " -y -f s16be -ac 1 -ar 16000 -acodec pcm_s16le -i \"" + ipath + "\" \"" + opath + "\"";
        if (loginListener == null) {
            FFmpeg.execute(command);
        } else {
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
}
