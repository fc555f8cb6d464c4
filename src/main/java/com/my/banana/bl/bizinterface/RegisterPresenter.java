/*
 * Posts the account type, name and password to the server under request code 1005 and returns at
 * once. The reply body or error text arrives later and is handed to the caller's RegisterCallback
 * unchanged.
 */
package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.my.banana.login.callback.LoginListener;

import java.util.HashMap;

/**
 * Registers an account and password under request code "1005".
 */
public class RegisterPresenter extends BaseService {

    public RegisterPresenter(Context context) {
        super(context);
    }

    public void register(final RegisterCallback callback, String authType, String authName, String authPassword) {
        HashMap<String, Object> reqMap = new HashMap<>();
        reqMap.put("authtype", authType);
        reqMap.put("authname", authName);
        reqMap.put("authpassword", authPassword);
        // The inner listener only forwards the result, so any parsing of the body is left to the
        // RegisterCallback.
        ApiRequest.post(context, "1005", reqMap, new LoginListener() {
            @Override
            public void onSuccess(String body) {
                callback.onSuccess(body);
            }

            @Override
            public void onFailed(String error) {
                callback.onFailed(error);
            }
        });
    }

    public interface RegisterCallback {
        void onSuccess(String result);

        void onFailed(String errorMsg);
    }
}
