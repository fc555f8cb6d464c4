// Stand-in for Tencent Cloud ASR (com.tencent.cloud.qcloudasrsdk) request parameters.
package com.tencent.cloud.qcloudasrsdk.models;

import com.tencent.cloud.qcloudasrsdk.common.QCloudSourceType;

public class QCloudFileRecognitionParams {
    String url;
    QCloudSourceType sourceType;
    int filterDirty;
    int filterModal;
    int filterPunc;
    int convertNumMode;

    public static QCloudFileRecognitionParams defaultRequestParams() {
        return new QCloudFileRecognitionParams();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSourceType(QCloudSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public void setFilterDirty(int v) {
        filterDirty = v;
    }

    public void setFilterModal(int v) {
        filterModal = v;
    }

    public void setFilterPunc(int v) {
        filterPunc = v;
    }

    public void setConvertNumMode(int v) {
        convertNumMode = v;
    }
}
