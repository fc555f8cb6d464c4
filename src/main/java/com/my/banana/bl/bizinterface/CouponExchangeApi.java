/*
 * Posts the code through ApiRequest and passes the integer vipindex from the reply to an
 * ExchangeCallback.
 */
package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.my.banana.login.callback.LoginListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Redeems an exchange code under request code "1044"; onSuccess gets the membership kind granted.
 */
public class CouponExchangeApi extends BaseService {

    public CouponExchangeApi(Context context) {
        super(context);
    }

    public void exchange(final ExchangeCallback callback, String code) {
        HashMap<String, Object> reqMap = new HashMap<>();
        // The code is sent as given, without trimming or checks.
        reqMap.put("code", code);
        ApiRequest.post(context, "1044", reqMap, new LoginListener() {
            @Override
            public void onSuccess(String body) {
                try {
                    // getInt also accepts a numeric string such as "2"; a missing or non-numeric
                    // vipindex throws JSONException and becomes the retry message.
                    callback.onSuccess(new JSONObject(body).getInt("vipindex"));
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

    public interface ExchangeCallback {
        void onSuccess(int vipIndex);

        void onFailed(String message);
    }
}
