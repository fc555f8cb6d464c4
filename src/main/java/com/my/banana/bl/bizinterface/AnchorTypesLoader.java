/*
 * Loads the anchor-type list on a new background thread. It sends method code "1102" with an empty
 * JSON body through RequestHelper.requestTts and turns the reply into one AnchorTypesCallback
 * call. Status "0" is parsed whole into AnchorTypes with Gson. Status "100027" gets a fixed
 * message, and any other status gets the server's descinfo text. This code does not switch threads
 * before calling the callback, so callers must do so themselves before touching UI.
 */
package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.google.gson.Gson;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.AnchorTypes;
import com.my.banana.login.callback.LoginListener;

import org.json.JSONException;
import org.json.JSONObject;

public class AnchorTypesLoader extends BaseService {

    public AnchorTypesLoader(Context context) {
        // Stores into the context field that is not declared in this class. The request and the
        // network_error string lookup below both read it.
        this.context = context;
    }

    public void fetchAnchorTypes(final AnchorTypesCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonData = "";
                try {
                    final String method = "1102";
                    RequestHelper.requestTts(context, method, jsonData, new LoginListener() {
                        @Override
                        public void onSuccess(String s) {
                            try {
                                JSONObject js = new JSONObject(s);
                                String status = js.getString("status");
                                // Status is compared as a string, so a reply must carry it under
                                // "status" or getString throws and the catch below reports it.
                                if (status.equals("0")) {
                                    // The reply is parsed twice: once as a JSONObject to read
                                    // status, then again by Gson into the model, from the same raw
                                    // string.
                                    AnchorTypes types = new Gson().fromJson(s, AnchorTypes.class);
                                    callback.onSuccess(types);
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    // getString throws JSONException if descinfo is absent. It is
                                    // caught below and reported through onFailed.
                                    String info = js.getString("descinfo");
                                    callback.onFailed(info);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Malformed JSON or a missing status field ends here and is
                                // reported as the localized network error, not the exception text.
                                callback.onFailed(context.getString(R.string.network_error));
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            callback.onFailed(error);
                        }
                    });
                } catch (Exception ex) {
                    // This handles exceptions thrown while requestTts itself runs. Failures it
                    // reports through the listener arrive in onFailed above instead.
                    String error = context.getString(R.string.network_error);
                    callback.onFailed(error);
                }
            }
        }).start();
    }

    public interface AnchorTypesCallback {
        void onSuccess(AnchorTypes types);
        void onFailed(String error);
    }
}
