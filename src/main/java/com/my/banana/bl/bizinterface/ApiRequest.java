package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.google.gson.Gson;
import com.my.banana.R;
import com.my.banana.login.callback.LoginListener;

import java.util.Map;

/**
 * Shared body of the request classes below: sends the map as JSON under a method code on a new
 * thread. A reply with status "0" reaches onSuccess whole; refusals reach onFailed with the text
 * that RequestHelper picked (descinfo or the status code).
 */
class ApiRequest {

    static void post(final Context context, final String method, final Map<String, ?> body, final LoginListener callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String reqBody = body == null ? "" : new Gson().toJson(body);
                    RequestHelper.requestTts(context, method, reqBody, new LoginListener() {
                        @Override
                        public void onSuccess(String s) {
                            callback.onSuccess(s);
                        }

                        @Override
                        public void onFailed(String error) {
                            callback.onFailed(error);
                        }

                        @Override
                        public void onFailed(String error, String content) {
                            callback.onFailed(context.getString(R.string.network_error));
                        }
                    });
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
