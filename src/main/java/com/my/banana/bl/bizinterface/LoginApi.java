package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.mingyang.jni.curl.utils.CryptographicUtils;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.login.callback.LoginListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with an account and password under request code "1002" and keeps the returned user.
 */
public class LoginApi extends BaseService {

    public LoginApi(Context context) {
        super(context);
    }

    public void login(final Callback callback, String authType, String authName, final String authPassword) {
        HashMap<String, Object> reqMap = new HashMap<>();
        reqMap.put("authtype", authType);
        reqMap.put("authname", authName);
        reqMap.put("authpassword", authPassword);
        ApiRequest.post(context, "1002", reqMap, new LoginListener() {
            @Override
            public void onSuccess(String body) {
                try {
                    callback.onSuccess(saveUser(context, body, authPassword));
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

    /**
     * Copies the user of a login reply into UserInfo, saves it, and hands the user id to the
     * transport. Returns the reply's descinfo.
     */
    static String saveUser(Context context, String body, String authPassword) throws JSONException {
        JSONObject js = new JSONObject(body);
        // Taken first: a new instance loads the saved file into the static ids.
        UserInfo info = UserInfo.getInstance();
        UserInfo.userId = js.getString("userid");
        UserInfo.sid = js.getString("sid");
        info.name = js.optString("name");
        info.telephone = js.optString("telephone");
        info.email = js.optString("email");
        info.photo = js.optString("photo");
        info.netCoins = js.optInt("coins");
        info.authType = js.optString("authtype");
        info.authName = js.optString("authname");
        info.authUnionid = js.optString("authunionid");
        info.authPassword = authPassword;
        info.enabled = "1".equals(js.optString("enabled"));
        info.saveToFile();
        new CryptographicUtils().setUserId(UserInfo.userId, context);
        return js.optString("descinfo");
    }

    public interface Callback {
        void onSuccess(String message);

        void onFailed(String message);
    }
}
