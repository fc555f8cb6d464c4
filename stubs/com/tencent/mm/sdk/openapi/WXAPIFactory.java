// Stand-in for the old WeChat SDK (com.tencent.mm.sdk), as on a device without WeChat: nothing is sent and no payment
// happens; a payment request is answered at once, as WeChat answers one, through the app's entry activity
// {package}.wxapi.WXPayEntryActivity with an error ("未安装微信").
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelpay.PayReq;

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
                if (req instanceof PayReq) {
                    context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX)
                            .putExtra(EXTRA_ERR_CODE, -1).putExtra(EXTRA_ERR_STR, "未安装微信"));
                }
                return false;
            }

            // Reads a response put in the intent under EXTRA_COMMAND_TYPE / EXTRA_ERR_CODE / EXTRA_ERR_STR.
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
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
