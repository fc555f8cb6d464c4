/*
 * Builds a map of the four auth values, posts it through ApiRequest on a new thread, and relays
 * the reply body or error text unchanged to an UnregisterCallback.
 */
package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.my.banana.login.callback.LoginListener;

import java.util.HashMap;

/**
 * Deletes the logged-in account under request code "1009", proven by its four auth fields.
 */
public class AccountUnregisterApi extends BaseService {

    public AccountUnregisterApi(Context context) {
        super(context);
    }

    public void unregister(final UnregisterCallback callback, String authType, String authName, String authPassword, String authUnionid) {
        HashMap<String, Object> reqMap = new HashMap<>();
        // Keys are the lower-case wire names the server reads; the values go in as given, with no
        // check for null or empty.
        reqMap.put("authtype", authType);
        reqMap.put("authname", authName);
        reqMap.put("authpassword", authPassword);
        reqMap.put("authunionid", authUnionid);
        ApiRequest.post(context, "1009", reqMap, new LoginListener() {
            @Override
            public void onSuccess(String body) {
                // The body is not parsed here; the caller gets the whole reply.
                callback.onSuccess(body);
            }

            @Override
            public void onFailed(String error) {
                callback.onFailed(error);
            }
        });
    }

    public interface UnregisterCallback {
        void onSuccess(String result);

        void onFailed(String error);
    }
}
