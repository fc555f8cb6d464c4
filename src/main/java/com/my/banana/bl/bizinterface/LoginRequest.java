/*
 * Sends the identity and profile fields through ApiRequest and, on a good reply, stores the user
 * the same way as the password login before calling back.
 */
package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.my.banana.login.callback.LoginListener;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Logs in, or registers on first use, with a third-party or SMS identity under request code
 * "1004", and keeps the returned user.
 */
public class LoginRequest extends BaseService {

    public LoginRequest(Context context) {
        super(context);
    }

    /**
     * Eleven string values go into the map under their wire names; any of them may be null or
     * empty, and none are checked here.
     */
    public void execute(final LoginRequestCallback callback, String authType, String authName, final String authPassword,
                        String name, String sex, String weixin, String telephone, String email, String qq,
                        String photo, String authUnionid) {
        HashMap<String, Object> reqMap = new HashMap<>();
        reqMap.put("authtype", authType);
        reqMap.put("authname", authName);
        reqMap.put("authpassword", authPassword);
        reqMap.put("name", name);
        reqMap.put("sex", sex);
        reqMap.put("weixin", weixin);
        reqMap.put("telephone", telephone);
        reqMap.put("email", email);
        reqMap.put("qq", qq);
        reqMap.put("photo", photo);
        reqMap.put("authunionid", authUnionid);
        ApiRequest.post(context, "1004", reqMap, new LoginListener() {
            @Override
            public void onSuccess(String body) {
                try {
                    // LoginApi.saveUser fills UserInfo, saves it to file and passes the user id to
                    // CryptographicUtils before onSuccess gets the reply's descinfo; the password
                    // kept is the one passed in here, and a reply lacking userid or sid ends as
                    // the retry message.
                    callback.onSuccess(LoginApi.saveUser(context, body, authPassword));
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

    public interface LoginRequestCallback {
        void onSuccess(String resultInfo);

        void onFailed(String error);
    }
}
