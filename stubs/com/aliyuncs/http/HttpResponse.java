// Stand-in for the Aliyun Java SDK core (com.aliyuncs) response.
package com.aliyuncs.http;

public class HttpResponse {
    private final int status;
    private final byte[] content;

    public HttpResponse(int status, byte[] content) {
        this.status = status;
        this.content = content;
    }

    public boolean isSuccess() {
        return status >= 200 && status < 300;
    }

    public byte[] getHttpContent() {
        return content;
    }
}
