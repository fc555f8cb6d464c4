/*
 * Fetches configuration of a given type from the backend with service code "1084" and hands back
 * the raw JSON reply. A background thread builds {"type": type}, sends it through
 * RequestHelper.requestTts, and checks "status". On "0" the unparsed body goes to
 * LoginListener.onSuccess; every other outcome goes to onFailed.
 */
package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.google.gson.Gson;
import com.my.banana.R;
import com.my.banana.login.callback.LoginListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader extends BaseService {

    public ConfigLoader(Context context) {
        // Stores the context in the inherited BaseService field that the worker thread reads
        // later.
        super.appContext = context;
    }

    /**
     * The caller's LoginListener is reused as the result callback, so onSuccess receives the full
     * body text and the caller parses it.
     */
    public void loadByType(String type, LoginListener callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> reqMap = new HashMap<>();
                    reqMap.put("type",type);
                    String reqBody = new Gson().toJson(reqMap);
                    RequestHelper.requestTts(appContext, "1084", reqBody, new LoginListener() {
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
                                    // Forwards the body unchanged, status field included.
                                    callback.onSuccess(body);
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    callback.onFailed(obj.getString("descinfo"));
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                // Covers a body that is not JSON or lacks "status", or an error
                                // reply without "descinfo".
                                callback.onFailed(appContext.getString(R.string.network_error));
                            }
                        }
                    });

                } catch (Exception e) {
                    callback.onFailed(appContext.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
