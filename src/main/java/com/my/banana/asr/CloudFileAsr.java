/*
 * Uploads an audio file to object storage and submits the resulting URL to the Tencent cloud file
 * recognizer, reporting through an ErrorListener. The constructor builds the recognizer from
 * credentials in RemoteConfig and registers itself as the callback, so recognizeResult receives
 * the outcome of each task it starts. uploadAndRecognize chains the upload into recognize, and
 * recognize can also be called directly with a URL. Failures and the recognized text both go
 * through onError, told apart by the code.
 */
package com.my.banana.asr;

import android.app.Activity;
import android.text.TextUtils;

import com.my.banana.bl.exportshare.ExportListener;
import com.my.banana.bl.exportshare.OssUploader;
import com.my.banana.login.callback.ErrorListener;
import com.my.banana.remoteconfig.RemoteConfig;
import com.tencent.cloud.qcloudasrsdk.common.QCloudSourceType;
import com.tencent.cloud.qcloudasrsdk.models.QCloudFileRecognitionParams;
import com.tencent.cloud.qcloudasrsdk.recognizer.QCloudFileRecognizer;
import com.tencent.cloud.qcloudasrsdk.recognizer.QCloudFileRecognizerListener;

import java.util.UUID;

public class CloudFileAsr implements QCloudFileRecognizerListener {

    String appId;

    String secretId;

    String secretKey;

    private QCloudFileRecognizer recognizer;

    ErrorListener callback;
    public CloudFileAsr(Activity context,ErrorListener listener) {
        if(recognizer==null){
            appId = RemoteConfig.getInstance().getRecognizerAppId();
            secretId = RemoteConfig.getInstance().getRecognizerSecretId();
            secretKey = RemoteConfig.getInstance().getRecognizerSecretKey();
            recognizer = new QCloudFileRecognizer(appId,secretId,secretKey);
            // Results of every task started by this recognizer come back to recognizeResult on
            // this object.
            recognizer.setCallback(this);
            callback = listener;
        }
    }

    @Override
    public void recognizeResult(QCloudFileRecognizer recognizer, long taskId, String result, int totalTime, Exception e) {
        if(e==null){

            // totalTime is read as a status code: 3 sends the fixed message, 2 sends the cleaned
            // text, and any other value sends nothing.
            if(totalTime==3){
                callback.onError(totalTime,"暂不支持此链接");
            }

            // 去掉结果中的方括号标记
            if(!TextUtils.isEmpty(result)){
                // Removes every non-empty bracketed segment, e.g. "[0:1,0:3] hi" becomes " hi";
                // "[]" stays because the pattern needs at least one character inside.
                result = result.replaceAll("\\[[^\\]]+\\]","");
            }
            if(totalTime==2){
                callback.onError(totalTime,result);
            }

        } else {
            // Any exception passed in by the SDK is reported with code 3 and its message.
            callback.onError(3,e.getMessage());
        }
    }

    public void uploadAndRecognize(String filePath){
        // A fresh random UUID is passed as the upload name on each call.
        UUID uuid = UUID.randomUUID();
        OssUploader.getInstance().upload(filePath, "usermusic", uuid.toString(), "mp3", null, new ExportListener() {
            @Override
            public void onProgress(float progress) {
            }
            @Override
            public void onComplete(boolean isSuccess, String filePath, String url) {
                // Recognition runs only after a successful upload, using the URL the uploader
                // returned.
                if(!isSuccess){
                    callback.onError(3,"上传文件失败,请重试!");
                    return;
                }
                try {
                    recognize(url);
                }catch (Exception e){
                    e.printStackTrace();
                    callback.onError(3,"上传文件失败,请重试!");
                }
            }
        });
    }

    public void recognize(String url){
        try {
            // Starts from the SDK defaults and overrides only the source, given as a URL, and the
            // filter and number-conversion options.
            QCloudFileRecognitionParams params = (QCloudFileRecognitionParams) QCloudFileRecognitionParams.defaultRequestParams();

            params.setUrl(url);
            params.setSourceType(QCloudSourceType.QCloudSourceTypeUrl);

            params.setFilterDirty(0);
            params.setFilterModal(0);
            params.setFilterPunc(0);
            params.setConvertNumMode(1);

            // The result arrives asynchronously in recognizeResult; exceptions here are logged
            // and reported to the listener as an error.
            recognizer.recognize(params);

        }
        catch (Exception e){
            e.printStackTrace();
            callback.onError(3,e.getMessage());
        }
    }
}
