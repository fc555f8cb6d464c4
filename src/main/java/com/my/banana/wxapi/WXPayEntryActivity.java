/*
 * Hands each intent the screen is opened or reopened with to the WeChat API, which calls back
 * onReq or onResp. Only pay responses reach WxPayManager.
 */
package com.my.banana.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.my.banana.common.util.ToastUtil;
import com.my.banana.pay.payinfo.WxPayManager;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat's answer to a payment: success goes to WxPayManager.onPaySuccess, anything else is shown
 * ("支付失败") and goes to its notifyPayResult; the screen closes either way.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent returns false when it cannot handle the intent, and the screen then closes
        // at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent pointing at the latest intent when the
        // activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types skip the payment handling but still close the screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // 0 is WeChat's success code; cancel and error codes take the other branch.
            if (resp.errCode == 0) {
                WxPayManager.getInstance(this).onPaySuccess();
            } else {
                // errStr may be null, and then only the plain failure text is shown; the same
                // errStr, null or not, is passed to notifyPayResult.
                ToastUtil.show(this, resp.errStr == null ? "支付失败" : "支付失败，" + resp.errStr);
                WxPayManager.getInstance(this).notifyPayResult(resp.errStr);
            }
        }
        finish();
    }
}
