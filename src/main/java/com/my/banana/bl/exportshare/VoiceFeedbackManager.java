/*
 * Sends user feedback, real-voice recordings and config files through the base class's upload
 * methods. Each upload is tagged with a kind string ("opinion", "realVoice" or "Conf") and the
 * user's UID.
 */
package com.my.banana.bl.exportshare;

import android.content.Context;

import com.my.banana.login.callback.LoginListener;

public class VoiceFeedbackManager extends BaseShareExportVoiceDataManage {

    private static volatile VoiceFeedbackManager instance;

    private VoiceFeedbackManager(Context context) {
        this.context = context;
    }


    /**
     * Only the context from the first call is kept here, which is why each submit method also
     * takes its own context and passes it to the upload.
     */
    public static VoiceFeedbackManager getInstance(Context context) {
        if (null == instance) {
            //双重检查加锁
            // 只有在instance为null，并创建对象的时候才需要加锁，性能有一定的提升。
               synchronized (VoiceFeedbackManager.class) {
                   if (null == instance) {
                       instance = new VoiceFeedbackManager(context);
                   }

            }
        }
        return instance;
    }

    /**
     * The empty onError drops failures, so the listener hears only about success and gets no call
     * when the upload fails.
     */
    public void submitOpinion(Context context,String UID, String content, SuccessCallback listener) {
        uploadFileWithProgress("opinion", UID, content, new ResultCallback() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onError(String error) {

            }
        },context);
    }

    /**
     * 提交真实音
     */
    public void submitRealVoice(Context context,String UID,String path,SuccessCallback listener){
        // Same flow as submitOpinion, but the third argument is a path rather than text content.
        uploadFileWithProgress("realVoice", UID, path, new ResultCallback() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onError(String error) {

            }
        },context);
    }


    /**
     * 提交配置文件
     */
    public void submitConfig(Context context,String UID,String path,LoginListener listener){
        // Passes the content returned on success and forwards failures to the given listener.
        uploadToCloud("Conf", UID, path, new LoginListener() {
            @Override
            public void onSuccess(String content) {
                listener.onSuccess(content);
            }

            @Override
            public void onFailed(String error) {
                listener.onFailed(error);
            }
        },context);
    }
}
