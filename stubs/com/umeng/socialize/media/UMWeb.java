// Stand-in for Umeng share SDK (com.umeng.socialize) web-page content.
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    final String url;

    public UMWeb(String url) {
        this.url = url;
    }
}
