package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.my.banana.login.callback.LoginListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server, under request code "1007", to send a verification code to a phone. The reply
 * carries the code, which the screens compare with the one typed in.
 */
public class SmsCodeSender extends BaseService {

    public SmsCodeSender(Context context) {
        super(context);
    }

    public void sendSmsCode(final LoginListener callback, String phone) {
        HashMap<String, Object> reqMap = new HashMap<>();
        reqMap.put("telephone", phone);
        ApiRequest.post(context, "1007", reqMap, new LoginListener() {
            @Override
            public void onSuccess(String body) {
                try {
                    callback.onSuccess(new JSONObject(body).getString("code"));
                } catch (JSONException e) {
                    callback.onFailed("请稍后重试");
                }
            }

            @Override
            public void onFailed(String error) {
                callback.onFailed(error);
            }
        });
    }
}
