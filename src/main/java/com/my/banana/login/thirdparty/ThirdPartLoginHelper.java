/*
 * Starts a login through LoginRequest for either a weixin account or an SMS phone account, and
 * reports the outcome to a LoginCallback. Each public login method packs the context, its input
 * and the callback into a Message for its own Handler, so the request is started from that
 * handler's thread. On success, each path increments a per-type counter in preferences, posts a
 * "refresh" RxBus event, asks PayInfoManage to check payment and calls onSuccess. On failure, only
 * onFailed runs, with the error text.
 */
package com.my.banana.login.thirdparty;

import com.my.banana.common.util.PrefsHelper;
import android.util.Log;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.bl.bizinterface.model.ParamInfo;
import com.my.banana.bl.bizinterface.LoginRequest;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.pay.payinfo.PayInfoManage;
import com.my.banana.ui.personal.PersonalInfoStore;


public class ThirdPartLoginHelper {

    /**
     * Single shared instance, created lazily inside the synchronized getInstance.
     */
    private volatile static ThirdPartLoginHelper instance;
    private Context context;
    private LoginCallback callback;

    /**
     * Private so instances come only from getInstance.
     */
    private ThirdPartLoginHelper() {
    }

    @Deprecated
    public static synchronized ThirdPartLoginHelper getInstance() {
        if (instance == null) {
            instance = new ThirdPartLoginHelper();
        }
        return instance;
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * constructs this helper, and handleMessage runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler weixinHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // msg.obj must be the three-element array built by loginWeixin (context, ParamInfo,
            // callback), or these casts fail.
            Object[] args = (Object[]) msg.obj;
            final Context context = (Context) args[0];
            ParamInfo paramInfo = (ParamInfo) args[1];
            final LoginCallback callback = (LoginCallback) args[2];
            Log.d("ThirdPartLogin", "weixinHandler");
            new LoginRequest(context).execute(new LoginRequest.LoginRequestCallback() {

                @Override
                public void onFailed(String error) {
                    callback.onFailed(error);
                }

                @Override
                public void onSuccess(String resultInfo) {
                    // On this path the refresh event, counter and payment check all come before
                    // callback.onSuccess.
                    RxBus.get().post("refresh", new RefreshEvent("login"));
                    // The counter reads as 0 when absent, so a first success stores 1, and a
                    // stored 2 becomes 3.
                    int count = (int) PrefsHelper.get(context, PersonalInfoStore.weixinCountKey, 0);
                    PrefsHelper.put(context, PersonalInfoStore.weixinCountKey, count + 1);
                    PayInfoManage.getInstance(context).checkPay("", null);
                    callback.onSuccess();
                }
            }, paramInfo.authtype, paramInfo.authname, paramInfo.authpassword, paramInfo.name, paramInfo.sex, "", "", "", "", paramInfo.photo, paramInfo.authunionid);
        }
    };
    @SuppressLint("HandlerLeak")
    Handler smsHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            Object[] args = (Object[]) msg.obj;
            final Context context = (Context) args[0];
            String account = (String) args[1];
            final LoginCallback callback = (LoginCallback) args[2];
            Log.d("ThirdPartLogin", "phoneHandler");
            // The account string fills several request arguments; with a fixed suffix appended it
            // fills the third, which the weixin call fills with authpassword.
            new LoginRequest(context).execute(new LoginRequest.LoginRequestCallback() {

                @Override
                public void onFailed(String error) {
                    callback.onFailed(error);
                }

                @Override
                public void onSuccess(String resultInfo) {
                    int count = (int) PrefsHelper.get(context, PersonalInfoStore.smsCountKey, 0);
                    PrefsHelper.put(context, PersonalInfoStore.smsCountKey, count + 1);
                    // Unlike the weixin path, the callback runs here before the refresh event and
                    // the payment check.
                    callback.onSuccess();
                    RxBus.get().post("refresh", new RefreshEvent("login"));
                    PayInfoManage.getInstance(context).checkPay("", null);
                }
            }, "SMS", account, account + "banana", account, "", "", account, "", "", "", account);
        }
    };

    public void loginWeixin(Context context, ParamInfo data, LoginCallback callback) {
        // These fields are overwritten on every call; the handler uses the copies carried in the
        // message.
        this.context = context;
        this.callback = callback;
        // handleMessage never reads what; the path is chosen by which Handler receives the
        // message.
        Message message = new Message();
        message.what = 0;
        message.obj = new Object[]{context, data, callback};
        weixinHandler.sendMessage(message);
    }

    public void loginSms(Context context, String data, LoginCallback callback) {
        this.context = context;
        this.callback = callback;
        Message message = new Message();
        message.what = 0;
        message.obj = new Object[]{context, data, callback};
        smsHandler.sendMessage(message);
    }

    /**
     * Shared by both login paths; onSuccess carries no data because the response string is not
     * forwarded.
     */
    public interface LoginCallback {
        void onSuccess();

        void onFailed(String error);
    }
}
