// Stand-in for the old WeChat SDK (com.tencent.mm.sdk) API handle.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(Object req);

    boolean handleIntent(android.content.Intent intent, IWXAPIEventHandler handler);
}
