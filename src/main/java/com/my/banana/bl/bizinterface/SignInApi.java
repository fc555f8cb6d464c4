package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.my.banana.login.callback.LoginListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Daily calls: the first start of a day ("1010") and the sign-in of the sign dialog ("1011").
 */
public class SignInApi extends BaseService {

    public SignInApi(Context context) {
        super(context);
    }

    public void signIn(final SignInCallback callback) {
        ApiRequest.post(context, "1010", null, new LoginListener() {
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

    /**
     * Type "0" asks whether today is signed: onSuccess gets "0" when it is not. Type "1" signs
     * today: onSuccess gets the number of days signed in a row.
     */
    public void sign(final LoginListener callback, final String type) {
        HashMap<String, Object> reqMap = new HashMap<>();
        reqMap.put("type", type);
        ApiRequest.post(context, "1011", reqMap, new LoginListener() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject js = new JSONObject(body);
                    callback.onSuccess("0".equals(type) ? js.getString("signed") : js.getString("days"));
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

    public interface SignInCallback {
        void onSuccess(String response);

        void onFailed(String msg);
    }
}
