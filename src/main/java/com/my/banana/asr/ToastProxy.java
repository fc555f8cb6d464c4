/*
 * Sends a file-transcription request to one of two engines, chosen by the remote
 * record-transcription type read once in the constructor. Mode 1 builds only an
 * AliFileTranscriber, and any other value builds only a CloudFileAsr. show checks the same mode,
 * so it always calls the engine that was built; a later config change does not affect an existing
 * instance.
 */
package com.my.banana.asr;

import android.app.Activity;

import com.my.banana.login.callback.ErrorListener;
import com.my.banana.remoteconfig.RemoteConfig;

public class ToastProxy {

    int mode;
    AliFileTranscriber toast;

    CloudFileAsr poster;
    public ToastProxy(Activity activity, ErrorListener errorListener){
        mode = RemoteConfig.getInstance().getRecordTransType();
        if(mode == 1){
            toast = new AliFileTranscriber(activity,errorListener);
        }else {
            poster = new CloudFileAsr(activity,errorListener);
        }
    }

    public void show(String path,boolean needUpload){
        if(mode == 1){
            toast.prepareFile(path,needUpload);
        }else {
            if(needUpload)
                poster.uploadAndRecognize(path);
            else
                poster.recognize(path);
        }
    }
}
