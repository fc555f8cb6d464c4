// Stand-in for Umeng share SDK (com.umeng.socialize) WeChat mini-program content.
package com.umeng.socialize.media;

public class UMMin extends BaseMediaObject {
    final String url;
    String path;
    String userName;

    public UMMin(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
