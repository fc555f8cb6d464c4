/*
 * Sends the phone number held in UserInfo through ApiRequest and turns the reply into the
 * account's user id for a BindCallback.
 */
package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.my.banana.bl.db.UserInfo;
import com.my.banana.login.callback.LoginListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds UserInfo's telephone to the logged-in account under request code "1008".
 */
public class BindMobileRequester extends BaseService {

    public BindMobileRequester(Context context) {
        super(context);
    }

    public void bind(final BindCallback callback) {
        HashMap<String, Object> reqMap = new HashMap<>();
        // Read at call time from the UserInfo singleton, so the number must be stored there before
        // bind is called.
        reqMap.put("telephone", UserInfo.getInstance().telephone);
        ApiRequest.post(context, "1008", reqMap, new LoginListener() {
            @Override
            public void onSuccess(String body) {
                try {
                    // A reply without userid throws JSONException and ends as the generic retry
                    // text, not as a success.
                    callback.onSuccess(new JSONObject(body).getString("userid"));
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

    public interface BindCallback {
        void onSuccess(String userId);

        void onFailed(String msg);
    }
}
