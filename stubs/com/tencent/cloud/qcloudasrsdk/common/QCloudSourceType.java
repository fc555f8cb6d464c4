// Stand-in for Tencent Cloud ASR (com.tencent.cloud.qcloudasrsdk) source types.
package com.tencent.cloud.qcloudasrsdk.common;

public enum QCloudSourceType {
    QCloudSourceTypeUrl, QCloudSourceTypeData
}
