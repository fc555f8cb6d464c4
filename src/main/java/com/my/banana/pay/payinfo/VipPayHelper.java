/*
 * Runs an Alipay payment for a VIP tier, a character package or a real-info order. Each start
 * method asks VoiceOrderService to create the order and, on success, hands the returned order
 * string to PayTask.payV2 on a worker thread. The SDK result comes back through resultHandler,
 * which shows a toast, calls the registered listener and picks a follow-up from the payMode and
 * payType fields saved when the payment started. Order-creation failures go to errorHandler as a
 * toast. One shared instance holds context, listener, payMode and payType, so a start call made
 * before an earlier result arrives changes how that result is handled.
 */
package com.my.banana.pay.payinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.hwangjr.rxbus.RxBus;
import com.my.banana.MyApplication;
import com.my.banana.bl.bizinterface.VoiceOrderService;
import com.my.banana.bl.bizinterface.model.RealInfo;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.common.util.AppPreferences;

import java.util.Map;

public class VipPayHelper {
    /**
     * Single shared instance, whose fields are overwritten by every start call.
     */
    private static VipPayHelper instance;
    /**
     * Starts as the application context from getInstance and is replaced by the context passed to
     * each start method. The payment thread casts it to Activity, so it must be an Activity by the
     * time an order succeeds.
     */
    private Context context;
    /**
     * Called with onSuccess for status 9000 and onError for any other status. It is never told
     * about order-creation failures, which only show a toast, and it stays set across payments
     * until replaced.
     */
    PayResultListener listener;

    private VipPayHelper(Context context){
        this.context = context;
    }
    /**
     * The context argument is not used, because the instance is always built on the application
     * context. Both handlers are created here with the no-arg Handler constructor, so they attach
     * to the Looper of the thread making the first call, and that thread must have a Looper.
     */
    public static synchronized VipPayHelper getInstance(Context context) {
        if (instance == null)
            instance = new VipPayHelper(MyApplication.getInstance());
        return instance;
    }

    /**
     * Chooses the follow-up after a successful payment: 0 is the coin refresh, 3 the real-info
     * refresh, 4 the export refresh, 5 a plain pay check, and any other value the delayed VIP
     * refresh.
     */
    private int  payMode=0;

    /**
     * Read only in the delayed VIP branch: "1" selects the payVip check, and any other value,
     * including null, selects paySVip.
     */
    String payType;

    //全员svip
    public void startSVipPayment(final String userId, final String vipType, double payAmount, double realAmount, Context context){
        this.context = context;
        // Mode 1 with type "2" sends a success into the delayed branch. Because "2" is not "1",
        // that branch ends with checkPay("paySVip").
        payMode =1;
        payType ="2";
        // Covers the screen until the order request answers; both callbacks dismiss it.
        final ProgressDialog progressDialog = ProgressDialog.show(context,null,"会员订阅中...");
        VoiceOrderService voiceOrderService = new VoiceOrderService(context);
        voiceOrderService.submitQuantityOrder(new VoiceOrderService.ResultCallback() {
            @Override
            public void onSuccess(final String orderInfo) {
                progressDialog.dismiss();
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // payV2 blocks until the Alipay flow ends, which is why it runs on its own
                        // thread. The cast throws if the stored context is not an Activity. The
                        // result map is sent back to the handler's thread tagged SDK_PAY_FLAG.
                        PayTask alipay = new PayTask((Activity)VipPayHelper.this.context);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        resultHandler.sendMessage(msg);
                    }
                };
                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

            @Override
            public void onFailed(String msg) {
                progressDialog.dismiss();
                // This message keeps what at 0 and goes only to errorHandler, which shows msg as a
                // long toast.
                Message message = new Message();
                message.obj = msg;
                errorHandler.sendMessage(message);
            }
        }, payAmount, realAmount, vipType, userId);

    }

    //vip购买
    public void startVipPayment(final String userId, final String vipType, double payAmount, double realAmount,int payMode,
                                Context context){
        this.context = context;
        // The caller's payMode and vipType decide the success branch. For example, payMode 2 with
        // vipType "1" ends with a delayed payVip check.
        this.payMode =payMode;
        payType =vipType;
        final ProgressDialog progressDialog = ProgressDialog.show(context,null,"会员订阅中...");
        VoiceOrderService voiceOrderService = new VoiceOrderService(this.context);
        voiceOrderService.submitTypedOrder(new VoiceOrderService.ResultCallback() {
            @Override
            public void onSuccess(final String orderInfo) {
                progressDialog.dismiss();
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask((Activity)VipPayHelper.this.context);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        resultHandler.sendMessage(msg);
                    }
                };
                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

            @Override
            public void onFailed(String msg) {
                progressDialog.dismiss();
                Message message = new Message();
                message.obj = msg;
                errorHandler.sendMessage(message);
            }
        }, payAmount, realAmount, vipType, userId);

    }
    public  void startOrderPayment(final String orderId, double payAmount, double realAmount, int payMode,
                                   Context context){
        this.context = context;
        this.payMode =payMode;
        this.payType =payType;
        final ProgressDialog progressDialog = ProgressDialog.show(context,null,"获取订单中...");
        VoiceOrderService voiceOrderService = new VoiceOrderService(this.context);
        // The payType sent with orderId is whatever the field holds from an earlier VIP call, or
        // null if no such call was made.
        voiceOrderService.buyCharacterPackage(new VoiceOrderService.ResultCallback() {
            @Override
            public void onSuccess(final String orderInfo) {
                progressDialog.dismiss();
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask((Activity)VipPayHelper.this.context);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        resultHandler.sendMessage(msg);
                    }
                };
                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

            @Override
            public void onFailed(String msg) {
                progressDialog.dismiss();
                Message message = new Message();
                message.obj = msg;
                errorHandler.sendMessage(message);
            }
        }, payAmount, realAmount, payType, orderId);

    }

    //实时关系支付
    public  void startRealInfoPayment(RealInfo realInfo, int payMode,
                                      Context context){
        this.context = context;
        // payType is left as an earlier call set it, so with a mode outside 0, 3, 4 and 5 the
        // success check depends on that earlier value.
        this.payMode =payMode;
        final ProgressDialog progressDialog = ProgressDialog.show(context,null,"会员订阅中...");
        VoiceOrderService voiceOrderService = new VoiceOrderService(context);
        // The order is built from realInfo alone; no amounts are passed here.
        voiceOrderService.submitRealVoiceOrder(new VoiceOrderService.ResultCallback() {
            @Override
            public void onSuccess(final String orderInfo) {
                progressDialog.dismiss();
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask((Activity)VipPayHelper.this.context);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        resultHandler.sendMessage(msg);
                    }
                };

                // Same worker-thread pattern as the other start methods, posting to resultHandler.
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

            @Override
            public void onFailed(String msg) {
                progressDialog.dismiss();
                Message message = new Message();
                message.obj = msg;
                errorHandler.sendMessage(message);
            }
        },realInfo);

    }

   public void reserved(Context context, double money, int payType){

   }
    /**
     * Shows the order service's error text; the cast expects onFailed to have passed a String or
     * null.
     */
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(VipPayHelper.this.context, (String) msg.obj, Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Tag for Alipay results in resultHandler; messages with any other what value are ignored
     * there.
     */
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    String toastText;
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.parseResult();
                    // The status is compared as text. 9000, 8000 and every other value take the
                    // three branches below, and a null status counts as "other".
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        toastText = "支付成功";
                        // The listener is told before the toast and before the mode-specific
                        // follow-up runs.
                        if(listener!=null){
                            listener.onSuccess(toastText);
                        }
                        Toast.makeText(VipPayHelper.this.context,
                                toastText, Toast.LENGTH_SHORT).show();
                        if (payMode== 0){
                            // Mode 0 resets the consume count, posts the VIP refresh on the
                            // "refresh" tag and checks coins at once, without the delay the
                            // default branch uses.
                            AppPreferences.getInstance().setConsumeNum(0);
                            RxBus.get().post("refresh",new RefreshEvent("pay_vip_success"));
                            PayInfoManage.getInstance(context).checkPay("payCoin",null);
                        }else if(payMode==3){
                            RxBus.get().post("refresh",new RefreshEvent("pay_real_success"));
                        }else if (payMode==4){
                            RxBus.get().post("refresh",new RefreshEvent("pay_export_success"));
                        }else if(payMode==5){
                            // Mode 5 runs only the pay check with an empty key and posts no
                            // refresh event.
                            PayInfoManage.getInstance(VipPayHelper.this.context).checkPay("", null);
                        }
                        else {
                            // 延迟2秒后通知刷新
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs 2000 ms later on the Looper of the thread handling this
                                    // result. payType is read at that moment, so a start call made
                                    // within those two seconds changes which check runs.
                                    RxBus.get().post("refresh",new RefreshEvent("pay_vip_success"));

                                    AppPreferences.getInstance().setConsumeNum(0);
                                    if ("1".equals(payType)){
                                        PayInfoManage.getInstance(VipPayHelper.this.context).checkPay("payVip",null);
                                    }else {
                                        PayInfoManage.getInstance(VipPayHelper.this.context).checkPay("paySVip",null);
                                    }
                                }
                            },2000);
                        }

                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            toastText = "支付结果确认中";
                            Toast.makeText(VipPayHelper.this.context,
                                    toastText, Toast.LENGTH_SHORT).show();

                            // A pending 8000 result reaches the listener as an error, the same as
                            // a failure; only the toast text differs.
                            if(listener!=null){
                                listener.onError(toastText);
                            }

                        } else {
                            // Every status other than 9000 and 8000 lands here, including a
                            // missing one.
                            toastText = "支付失败";
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(VipPayHelper.this.context,
                                    toastText, Toast.LENGTH_SHORT).show();


                            if(listener!=null){
                                listener.onError(toastText);
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Replaces any earlier listener on the shared instance. Passing null stops the callbacks,
     * since each use is null-checked.
     */
    public void setListener(PayResultListener listener) {
        this.listener = listener;
    }
}
