/*
 * Encodes an audio file to MP3 with LAME at VBR quality 2, choosing stereo 44.1 kHz for the
 * "quality" rule and mono 16 kHz otherwise. The command is passed to the error reporter. It then
 * runs synchronously if there is no listener, or otherwise from a main-looper message that reports
 * the return code.
 */
package com.my.banana.ffmpeg;

import com.my.banana.common.util.ErrorReporter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.my.banana.login.callback.LoginListener;


public class Mp3Encoder  extends FfmpegTask {

    public Mp3Encoder(String encodeRule, String wavePath, String mp3OutPath, LoginListener listener) {
        String command;
        // encodeRule must be non-null; any value other than "quality" falls through to the mono 16
        // kHz settings.
        if (encodeRule.equals("quality")) {
            command = " -i " + "\"" + wavePath + "\"" + " -ac 2 -ar 44100 -c:a libmp3lame -q:a 2 -y " +
                    "\"" + mp3OutPath + "\"";


        } else {
            command = " -i " + "\"" + wavePath + "\"" + " -ac 1 -ar 16000 -c:a libmp3lame -q:a 2 -y " +
                    "\"" + mp3OutPath + "\"";
        }

        ErrorReporter.report("command :: " + command);
        if (listener == null) {
            // FFmpeg.execute blocks the calling thread until encoding ends.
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
                                listener.onSuccess("");
                            } else {
                                listener.onFailed("操作失败!");
                            }
                        }
                    }, command);
                }
            }.sendEmptyMessage(0);
        }
    }

}
