/*
 * Sends a coin amount, description and spending type through ApiRequest and returns the coins
 * field of the reply to a PayRequestCallback.
 */
package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.my.banana.login.callback.LoginListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Spends coins under request code "1016"; onSuccess gets the new balance.
 */
public class PayRequest extends BaseService {

    public PayRequest(Context context) {
        super(context);
    }

    /**
     * Unlike CoinReporter, coins arrives as a string and is sent unchanged; consumeType goes out
     * under the key type.
     */
    public void submit(final PayRequestCallback callback, String coins, String descInfo, String consumeType) {
        HashMap<String, Object> reqMap = new HashMap<>();
        reqMap.put("coins", coins);
        reqMap.put("descinfo", descInfo);
        reqMap.put("type", consumeType);
        ApiRequest.post(context, "1016", reqMap, new LoginListener() {
            @Override
            public void onSuccess(String body) {
                try {
                    // Only the new balance is read; a reply without coins ends as the retry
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

    public interface PayRequestCallback {
        void onSuccess(String result);

        void onFailed(String info);
    }
}
