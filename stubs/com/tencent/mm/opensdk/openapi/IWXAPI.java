// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk) API handle, with the members the app calls.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** False when the request could not be handed to WeChat. */
    boolean sendReq(BaseReq req);
}
