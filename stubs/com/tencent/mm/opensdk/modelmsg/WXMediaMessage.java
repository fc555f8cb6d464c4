// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): a message with a title, text, thumbnail and one media object.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public String mediaTagName;
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
