// Stand-in for the Aliyun Java SDK core (com.aliyuncs) request settings.
package com.aliyuncs;

import com.aliyuncs.http.FormatType;
import com.aliyuncs.http.MethodType;

public abstract class AcsRequest {
    FormatType acceptFormat;
    FormatType httpContentType;
    MethodType method;
    String encoding;
    String regionId;
    byte[] content;
    int connectTimeout;
    int readTimeout;

    public void setAcceptFormat(FormatType format) {
        acceptFormat = format;
    }

    public void setHttpContentType(FormatType format) {
        httpContentType = format;
    }

    public void setMethod(MethodType method) {
        this.method = method;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setHttpContent(byte[] content, String encoding, FormatType format) {
        // The encoding and format arguments are ignored here, whereas the SDK also records them as
        // the request's encoding and content type.
        this.content = content;
    }

    public void setConnectTimeout(int ms) {
        connectTimeout = ms;
    }

    public void setReadTimeout(int ms) {
        readTimeout = ms;
    }
}
