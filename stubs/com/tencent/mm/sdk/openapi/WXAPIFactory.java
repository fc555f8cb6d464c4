// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): no WeChat app, so nothing is sent and no payment happens.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static final String EXTRA_COMMAND_TYPE = "wx_command_type";
    public static final String EXTRA_ERR_CODE = "wx_err_code";
    public static final String EXTRA_ERR_STR = "wx_err_str";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(Object req) {
                return false;
            }

            // Reads a response put in the intent under EXTRA_COMMAND_TYPE / EXTRA_ERR_CODE / EXTRA_ERR_STR.
            @Override
            public boolean handleIntent(android.content.Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)) {
                    return false;
                }
                com.tencent.mm.sdk.modelbase.BaseResp resp = new com.tencent.mm.sdk.modelbase.BaseResp(intent.getIntExtra(EXTRA_COMMAND_TYPE, 0));
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
