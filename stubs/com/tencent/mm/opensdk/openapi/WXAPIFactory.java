// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), as on a device without WeChat: nothing registers and no
// request (share, mini-program card or launch) is sent. Stands in for the published library, whose classes lack the
// stack map frames this host's Java verifier needs for their class version (VerifyError).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
