// Stand-in for Tencent Cloud ASR (com.tencent.cloud.qcloudasrsdk) result callback.
package com.tencent.cloud.qcloudasrsdk.recognizer;

public interface QCloudFileRecognizerListener {
    void recognizeResult(QCloudFileRecognizer recognizer, long taskId, String result, int totalTime, Exception e);
}
