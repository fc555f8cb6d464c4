/*
 * Starts WeChat app payments. Each pay method shows a progress dialog, asks OrderApi for a signed
 * order and copies the returned fields into a PayReq that it sends to the WeChat API; on failure
 * it shows the message as a toast through a handler. The single shared instance keeps the context,
 * payMode and payType from the latest pay call. onPaySuccess reads these later to pick which
 * refresh event to post and which PayInfoManage check to run. So onPaySuccess must follow the pay
 * call it belongs to, and a second payment started in between overwrites that state.
 */
package com.my.banana.pay.payinfo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.MyApplication;
import com.my.banana.bl.bizinterface.OrderApi;
import com.my.banana.bl.bizinterface.model.RealInfo;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.common.util.AppPreferences;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxPayManager {
    /**
     * Set by setListener; while it is null, result notifications are dropped.
     */
    PayResultListener listener;
    private PayReq payReq;

    private IWXAPI wxApi;
    /**
     * Selects the branch in onPaySuccess: 0, 3, 4 and 5 each have their own handling, and any
     * other value takes the delayed VIP path. It starts at 0.
     */
    private int payMode = 0;
    /**
     * Holds the last content passed to payWithType, or "2" after payVip; onPaySuccess compares it
     * with "2", and payNearby forwards it to OrderApi.
     */
    String payType;
    /**
     * Written only by payCash's success callback, from value1.
     */
    String orderId;

    private static WxPayManager instance;
    private Context context;
    /**
     * The context argument is ignored, because the instance is always built with the application
     * object; the context that owns the dialog is stored later by each pay method.
     */
    public static synchronized WxPayManager getInstance(Context context) {
        if (instance == null) {
            instance = new WxPayManager(MyApplication.getInstance());
        }
        return instance;
    }

    private WxPayManager(Context context) {
        this.context = context;
        // One WeChat API handle per instance, registered again before every request.
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
    }

    public void setListener(PayResultListener listener) {
        this.listener = listener;
    }

    /**
     * Stores context and mode before the request so that the toast handler and onPaySuccess use
     * them; the dialog stays up until OrderApi calls back on either path.
     */
    public void payOrder(RealInfo realInfo, int mode,Context context) {
        this.context = context;
        this.payMode = mode;
        ProgressDialog dialog =  ProgressDialog.show(context, null, "获取订单中...");
        OrderApi orderApi = new OrderApi(this.context);
        orderApi.payRealInfo(new OrderApi.OrderCallback() {
            // Maps the callback's values by position: orderId becomes partnerId, orderNo becomes
            // prepayId, s becomes nonceStr and nonce becomes timeStamp; value1 is not used on this
            // path.
            @Override
            public void onSuccess(String orderId,String orderNo, String s, String nonce, String wxPackage, String value1, String wxSign) {
                payReq = new PayReq();
                payReq.appId			= "YOUR_WECHAT_APP_ID";
                payReq.partnerId	= orderId;
                payReq.prepayId		= orderNo;
                payReq.nonceStr		= s;
                payReq.timeStamp	= nonce;
                payReq.packageValue	= wxPackage;
                payReq.sign			= wxSign;
                payReq.extData		= "app data";
                Log.d("PAY_GET", "PayReq end");
                // registerApp runs right before every sendReq, in each of the pay paths.
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
                wxApi.sendReq(payReq);
                dialog.dismiss();
            }

            @Override
            public void onFailed(String message) {
                dialog.dismiss();
                // The failure text is wrapped in a Message so that messageHandler shows the toast
                // on its own looper thread rather than inside the callback.
                Message msg = new Message();
                msg.obj = message;
                messageHandler.sendMessage(msg);
            }
        },realInfo);
    }

    /**
     * Same flow as payOrder, but on success it also records value1 as orderId and broadcasts it in
     * a pay_cash refresh event before sending the request to WeChat.
     */
    public void payCash(Context context, double cash, int mode) {
        this.context = context;
        this.payMode = mode;
        ProgressDialog dialog =  ProgressDialog.show(context, null, "获取订单中...");
        OrderApi orderApi = new OrderApi(this.context);
        orderApi.payCashOrder(new OrderApi.OrderCallback() {
            @Override
            public void onSuccess(String orderId,String orderNo, String s, String nonce, String wxPackage, String value1, String wxSign) {
                payReq = new PayReq();
                payReq.appId			= "YOUR_WECHAT_APP_ID";
                payReq.partnerId	= orderId;
                payReq.prepayId		= orderNo;
                payReq.nonceStr		= s;
                payReq.timeStamp	= nonce;
                payReq.packageValue	= wxPackage;
                payReq.sign			= wxSign;
                payReq.extData		= "app data";
                WxPayManager.this.orderId = value1;
                RefreshEvent event = new RefreshEvent("pay_cash");
                event.setData(value1);
                RxBus.get().post("refresh",event);
                Log.d("PAY_GET", "PayReq end");
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
                wxApi.sendReq(payReq);
                dialog.dismiss();
            }
            @Override
            public void onFailed(String message) {
                dialog.dismiss();
                Message msg = new Message();
                msg.obj = message;
                messageHandler.sendMessage(msg);
            }
        },cash);
    }

    /**
     * Any result string passed here is reported to the listener as an error; success is reported
     * only through onPaySuccess.
     */
    public void notifyPayResult(String payResult) {
        if(listener != null) {
            listener.onError(payResult);
        }
    }

    /**
     * The no-argument Handler is created while the singleton is constructed, so it is bound to the
     * looper of the thread that first calls getInstance. The toast uses whichever context the
     * latest pay call stored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(context, (String)msg.obj, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Notifies the listener, then branches on payMode. Example: after payVip, mode is 1 and
     * payType is "2". None of 0, 3, 4 or 5 match, so two seconds later it posts pay_vip_success,
     * resets the consume count and runs checkPay("paySVip").
     */
    public void onPaySuccess() {
        if(listener != null) {
            listener.onSuccess("success");
        }
        if(payMode == 0) {
            AppPreferences.getInstance().setConsumeNum(0);
            RxBus.get().post("refresh", new RefreshEvent("pay_vip_success"));
            PayInfoManage.getInstance(context).checkPay("payCoin",null);
        } else if(payMode == 3) {
            RxBus.get().post("refresh", new RefreshEvent("pay_real_success"));
        } else if(payMode == 4) {
            RxBus.get().post("refresh", new RefreshEvent("pay_export_success"));
        } else if(payMode == 5) {
            PayInfoManage.getInstance(context).checkPay("",null);
        } else {
            // This branch runs 2000 ms later on the calling thread's looper, and payType is read
            // when the runnable fires, not when it is scheduled.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RxBus.get().post("refresh",new RefreshEvent("pay_vip_success"));
                    AppPreferences.getInstance().setConsumeNum(0);
                    if("2".equals(payType)) {
                        PayInfoManage.getInstance(context).checkPay("paySVip",null);
                    } else {
                        PayInfoManage.getInstance(context).checkPay("payVip",null);
                    }
                }
            },2000);
        }
    }

    /**
     * Unlike payWithType, this does not set payType: OrderApi receives whatever the last
     * payWithType or payVip left, or null if neither has run.
     */
    public void payNearby(String intro, double money, double lng, int payModel,Context context) {
        this.context = context;
        this.payMode = payModel;
        ProgressDialog dialog =  ProgressDialog.show(context, null, "获取订单中...");
        OrderApi orderApi = new OrderApi(this.context);
        orderApi.payNearbyOrder(new OrderApi.OrderCallback() {
            @Override
            public void onSuccess(String orderId,String orderNo, String s, String nonce, String wxPackage, String value1, String wxSign) {
                payReq = new PayReq();
                payReq.appId			= "YOUR_WECHAT_APP_ID";
                payReq.partnerId	= orderId;
                payReq.prepayId		= orderNo;
                payReq.nonceStr		= s;
                payReq.timeStamp	= nonce;
                payReq.packageValue	= wxPackage;
                payReq.sign			= wxSign;
                payReq.extData		= "app data";
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
                wxApi.sendReq(payReq);
                dialog.dismiss();
            }

            @Override
            public void onFailed(String message) {
                dialog.dismiss();
                Message msg = new Message();
                msg.obj = message;
                messageHandler.sendMessage(msg);
            }
        },money,lng,payType,intro);
    }

    /**
     * Stores content as payType so that onPaySuccess can later choose between the paySVip and
     * payVip checks for modes other than 0, 3, 4 and 5.
     */
    public void payWithType(String intro, String content, double money, double lng, int payModel, Context context) {
        this.context = context;
        this.payMode = payModel;
        payType = content;
        ProgressDialog dialog =  ProgressDialog.show(context, null, "获取订单中...");
        OrderApi orderApi = new OrderApi(this.context);
        orderApi.payTypeOrder(new OrderApi.OrderCallback() {
            @Override
            public void onSuccess(String orderId,String orderNo, String s, String nonce, String wxPackage, String value1, String wxSign) {
                payReq = new PayReq();
                payReq.appId			= "YOUR_WECHAT_APP_ID";
                payReq.partnerId	= orderId;
                payReq.prepayId		= orderNo;
                payReq.nonceStr		= s;
                payReq.timeStamp	= nonce;
                payReq.packageValue	= wxPackage;
                payReq.sign			= wxSign;
                payReq.extData		= "app data";
                Log.d("PAY_GET", "PayReq end");
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
                wxApi.sendReq(payReq);
                dialog.dismiss();
            }

            @Override
            public void onFailed(String message) {
                dialog.dismiss();
                Message msg = new Message();
                msg.obj = message;
                messageHandler.sendMessage(msg);
            }
        },money,lng,content,intro);
    }

    /**
     * Fixes payMode at 1 and payType at "2", so a later onPaySuccess always takes the delayed
     * branch and checks paySVip; content is only forwarded to OrderApi.
     */
    public void payVip(String intro, String content, double money, double lng, Context context) {
        this.context = context;
        this.payMode = 1;
        payType = "2";
        ProgressDialog dialog =  ProgressDialog.show(context, null, "获取订单中...");
        OrderApi orderApi = new OrderApi(this.context);
        orderApi.payVipOrder(new OrderApi.OrderCallback() {
            @Override
            public void onSuccess(String orderId,String orderNo, String s, String nonce, String wxPackage, String value1, String wxSign) {
                payReq = new PayReq();
                payReq.appId			= "YOUR_WECHAT_APP_ID";
                payReq.partnerId	= orderId;
                payReq.prepayId		= orderNo;
                payReq.nonceStr		= s;
                payReq.timeStamp	= nonce;
                payReq.packageValue	= wxPackage;
                payReq.sign			= wxSign;
                payReq.extData		= "app data";
                Log.d("PAY_GET", "PayReq end");
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
                wxApi.sendReq(payReq);
                dialog.dismiss();
            }

            @Override
            public void onFailed(String message) {
                dialog.dismiss();
                Message msg = new Message();
                msg.obj = message;
                messageHandler.sendMessage(msg);
            }
        },money,lng,content,intro);
    }
}
