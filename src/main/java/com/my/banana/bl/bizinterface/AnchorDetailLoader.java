/*
 * Fetches the anchor list (or, in the deprecated variant, one anchor) from the backend and returns
 * it through a callback. Each call starts a new thread that calls RequestHelper.requestTts with
 * service code "1101". The reply is then read by its "status" field: "0" is mapped with Gson onto
 * the model class, "100027" gives a fixed message, and any other value gives the server's
 * "descinfo". Every failure path ends in onFailed, so each request makes exactly one callback call
 * unless the callback itself throws.
 */
package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.google.gson.Gson;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.AnchorDetail;
import com.my.banana.bl.bizinterface.model.AnchorDetails;
import com.my.banana.login.callback.LoginListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AnchorDetailLoader extends BaseService {

    /**
     * Kept in this class's own field. The other loaders store their context in the inherited
     * appContext instead. It is used both for the request and to look up the network_error text.
     */
    Context context;

    public AnchorDetailLoader(Context context) {
        this.context = context;
    }


    /**
     * Sends an empty request body, so the server gets no filter. The work runs off the calling
     * thread; which thread the callback runs on depends on how RequestHelper calls its listener.
     */
    public void loadAnchorDetails(AnchorDetailsCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String reqBody="";
                    RequestHelper.requestTts(context, "1101", reqBody, new LoginListener() {
                        @Override
                        public void onFailed(String msg) {
                            callback.onFailed(msg);
                        }

                        @Override
                        public void onSuccess(String body) {
                            try {
                                // A body that is not a JSON object, or has no "status", throws
                                // JSONException here and is reported as network_error rather than
                                // as a server message.
                                JSONObject obj = new JSONObject(body);
                                String status = obj.getString("status");
                                if (status.equals("0")) {
                                    Gson gson = new Gson();
                                    // The whole body, including status and descinfo, is parsed
                                    // into AnchorDetails, so that class must match the top-level
                                    // shape of the reply.
                                    AnchorDetails loginResult = gson.fromJson(body, AnchorDetails.class);
                                    callback.onSuccess(loginResult);
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    // If the error reply has no "descinfo", getString throws. The
                                    // catch below then turns it into network_error. For example,
                                    // {"status":"5"} ends as the network_error text.
                                    callback.onFailed(obj.getString("descinfo"));
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                callback.onFailed(context.getString(R.string.network_error));
                            }
                        }
                    });
                } catch (Exception e) {
                      callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

    /**
     * Uses the same service code "1101" as loadAnchorDetails, but adds an "anchorid" field and
     * parses the reply as a single AnchorDetail.
     */
    @Deprecated
    public void loadAnchorDetail(AnchorDetailCallback callback,String anchorId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> reqMap = new HashMap<>();
                    reqMap.put("anchorid", anchorId);
                    // For anchorId "a1" this produces {"anchorid":"a1"}. Gson leaves out null map
                    // values by default, so a null id sends {}.
                    final String reqBody = new Gson().toJson(reqMap);
                    RequestHelper.requestTts(context, "1101", reqBody, new LoginListener() {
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
                                    Gson gson = new Gson();
                                    AnchorDetail loginResult = gson.fromJson(body, AnchorDetail.class);
                                    callback.onSuccess(loginResult);
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    callback.onFailed(obj.getString("descinfo"));
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                callback.onFailed(context.getString(R.string.network_error));
                            }
                        }
                    });
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
    public interface AnchorDetailsCallback {
        void onSuccess(AnchorDetails anchorDetails);
        void onFailed(String msg);
    }

    public interface AnchorDetailCallback {
        void onSuccess(AnchorDetail anchorDetail);
        void onFailed(String msg);
    }
}
