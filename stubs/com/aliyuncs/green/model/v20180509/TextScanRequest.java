// Stand-in for the Aliyun content-moderation SDK (com.aliyuncs.green) text scan request.
package com.aliyuncs.green.model.v20180509;

import com.aliyuncs.AcsRequest;

public class TextScanRequest extends AcsRequest {
}
