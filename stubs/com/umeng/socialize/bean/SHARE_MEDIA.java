// Stand-in for Umeng share SDK (com.umeng.socialize) platforms, with the short names the callers test.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("wxsession"), WEIXIN_CIRCLE("wxtimeline"), QQ("qq"), QZONE("qzone");

    private final String name;

    SHARE_MEDIA(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
