/*
 * Posts the order id through ApiRequest and hands only the orderstatus string from the reply to a
 * plain LoginListener.
 */
package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.my.banana.login.callback.LoginListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the state of an order under request code "1050"; onSuccess gets its status, "2" once
 * paid.
 */
public class OrderApi2 extends BaseService {

    public OrderApi2(Context context) {
        super(context);
    }

    public void requestOrder(String orderId, final LoginListener callback) {
        HashMap<String, Object> reqMap = new HashMap<>();
        // The id is sent under the key orderid as given.
        reqMap.put("orderid", orderId);
        ApiRequest.post(context, "1050", reqMap, new LoginListener() {
            @Override
            public void onSuccess(String body) {
                try {
                    // The caller's onSuccess gets the status, not the body; a reply without
                    // orderstatus becomes the retry message.
                    callback.onSuccess(new JSONObject(body).getString("orderstatus"));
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
