// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): a file sent in a message.
package com.tencent.mm.opensdk.modelmsg;

public class WXFileObject implements WXMediaMessage.IMediaObject {
    public String filePath;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
