// Stand-in for Tencent Cloud ASR (com.tencent.cloud.qcloudasrsdk): the cloud service is unavailable, so each request fails.
package com.tencent.cloud.qcloudasrsdk.recognizer;

import com.tencent.cloud.qcloudasrsdk.models.QCloudFileRecognitionParams;

public class QCloudFileRecognizer {
    private QCloudFileRecognizerListener callback;

    public QCloudFileRecognizer(String appId, String secretId, String secretKey) {
    }

    public void setCallback(QCloudFileRecognizerListener callback) {
        this.callback = callback;
    }

    public void recognize(QCloudFileRecognitionParams params) {
        QCloudFileRecognizerListener listener = callback;
        if (listener == null) return;
        // Status 3: the task failed.
        new Thread(() -> listener.recognizeResult(this, 0, null, 3, null)).start();
    }
}
