/*
 * Asks the backend to start email verification for an address, using service code "1006". A
 * background thread sends {"authtype":"email","authname": email} through RequestHelper.requestTts.
 * On status "0" the server's "descinfo" text is passed to onSuccess. On failure onFailed gets the
 * fixed "100027" message, the server's "descinfo", or the network_error string.
 */
package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.google.gson.Gson;
import com.my.banana.R;
import com.my.banana.login.callback.LoginListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailAuthLoader extends BaseService {

    public EmailAuthLoader(Context context) {
        super.appContext = context;
    }

    /**
     * The callback comes first and the email second, which is the reverse of FileUploader's
     * argument order.
     */
    public void sendEmailAuth(EmailAuthCallback callback, String email) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> reqMap = new HashMap<>();
                    reqMap.put("authtype", "email");
                    reqMap.put("authname", email);
                    String reqBody = new Gson().toJson(reqMap);
                    RequestHelper.requestTts(appContext, "1006", reqBody, new LoginListener() {
                        @Override
                        public void onFailed(String msg) {
                            callback.onFailed(msg);
                        }

                        @Override
                        public void onSuccess(String body) {
                            try {
                                JSONObject obj = new JSONObject(body);
                                String status = obj.getString("status");
                                if (status.equals("0")) {
                                    // A success reply must also carry "descinfo". Without it
                                    // getString throws, and the success is reported as
                                    // network_error through the catch below.
                                    callback.onSuccess(obj.getString("descinfo"));
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    callback.onFailed(obj.getString("descinfo"));
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                callback.onFailed(appContext.getString(R.string.network_error));
                            }
                        }
                    });

                } catch (Exception e) {
                    // Reached when building the request or calling requestTts throws, before any
                    // listener call.
                    callback.onFailed(appContext.getString(R.string.network_error));
                }
            }
        }).start();
    }

    public interface EmailAuthCallback{
        void onSuccess(String msg);
        void onFailed(String msg);
    }
}
