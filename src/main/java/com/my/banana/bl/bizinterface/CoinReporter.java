/*
 * Sends the earned coin count and a description through ApiRequest and returns the balance field
 * of the reply to a ResultCallback.
 */
package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.my.banana.login.callback.LoginListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports coins earned by a task under request code "1015"; onSuccess gets the new balance.
 */
public class CoinReporter extends BaseService {

    public CoinReporter(Context context) {
        super(context);
    }

    public void reportCoins(final ResultCallback callback, int coins, String desc) {
        HashMap<String, Object> reqMap = new HashMap<>();
        // The int is sent as a string, e.g. 10 as "10"; no range check is made, so zero or a
        // negative count goes out as given.
        reqMap.put("coins", String.valueOf(coins));
        reqMap.put("descinfo", desc);
        ApiRequest.post(context, "1015", reqMap, new LoginListener() {
            @Override
            public void onSuccess(String body) {
                try {
                    // Only coins is read from the reply; without it the caller gets the retry
                    // message.
                    callback.onSuccess(new JSONObject(body).getString("coins"));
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

    public interface ResultCallback {
        void onSuccess(String result);

        void onFailed(String error);
    }
}
