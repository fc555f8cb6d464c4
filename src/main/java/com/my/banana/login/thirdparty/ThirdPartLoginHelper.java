package com.my.banana.login.thirdparty;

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

import common.lib.util.log.Logger;
import common.lib.util.PrefsHelper;

public class ThirdPartLoginHelper {

    private volatile static ThirdPartLoginHelper instance;
    private Context context;
    private LoginCallback callback;

    private ThirdPartLoginHelper() {
    }

    @Deprecated
    public static synchronized ThirdPartLoginHelper getInstance() {
        if (instance == null) {
            instance = new ThirdPartLoginHelper();
        }
        return instance;
    }

    @SuppressLint("HandlerLeak")
    Handler weixinHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            ParamInfo paramInfo = (ParamInfo) msg.obj;
            Logger.log("ThirdPartLogin", "weixinHandler");
            new LoginRequest(context).execute(new LoginRequest.LoginRequestCallback() {

                @Override
                public void onFailed(String error) {
                    callback.onFailed(error);
                }

                @Override
                public void onSuccess(String resultInfo) {
                    RxBus.get().post("refresh", new RefreshEvent("login"));
                    int count = (int) PrefsHelper.getValue(context, PersonalInfoStore.weixinCountKey, 0);
                    PrefsHelper.setValue(context, PersonalInfoStore.weixinCountKey, count + 1);
                    PayInfoManage.getInstance(context).update("", null);
                    callback.onSuccess();
                }
            }, paramInfo.authtype, paramInfo.authname, paramInfo.authpassword, paramInfo.name, paramInfo.sex, "", "", "", "", paramInfo.photo, paramInfo.authunionid);
        }
    };
    @SuppressLint("HandlerLeak")
    Handler smsHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            String account = (String) msg.obj;
            Logger.log("ThirdPartLogin", "phoneHandler");
            new LoginRequest(context).execute(new LoginRequest.LoginRequestCallback() {

                @Override
                public void onFailed(String error) {
                    callback.onFailed(error);
                }

                @Override
                public void onSuccess(String resultInfo) {
                    int count = (int) PrefsHelper.getValue(context, PersonalInfoStore.smsCountKey, 0);
                    PrefsHelper.setValue(context, PersonalInfoStore.smsCountKey, count + 1);
                    callback.onSuccess();
                    RxBus.get().post("refresh", new RefreshEvent("login"));
                    PayInfoManage.getInstance(context).update("", null);
                }
            }, "SMS", account, account + "banana", account, "", "", account, "", "", "", account);
        }
    };

    public void loginWeixin(Context context, ParamInfo data, LoginCallback callback) {
        this.context = context;
        this.callback = callback;
        Message message = new Message();
        message.what = 0;
        message.obj = data;
        weixinHandler.sendMessage(message);
    }

    public void loginSms(Context context, String data, LoginCallback callback) {
        this.context = context;
        this.callback = callback;
        Message message = new Message();
        message.what = 0;
        message.obj = data;
        smsHandler.sendMessage(message);
    }

    public interface LoginCallback {
        void onSuccess();

        void onFailed(String error);
    }
}
