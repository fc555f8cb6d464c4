/*
 * Fetches recording samples on a new background thread with method code "1024" and an empty JSON
 * body through RequestHelper.requestTts. Status "0" parses the full reply into RecordSamples with
 * Gson and calls onSuccess. Status "100027" reports a fixed message, and other statuses report the
 * server's descinfo text. JSON errors report the exception message, and transport failures forward
 * the listener's error text unchanged.
 */
package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.google.gson.Gson;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.RecordSamples;
import com.my.banana.login.callback.LoginListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordSamplesLoader extends BaseService {

    public RecordSamplesLoader(Context context) {
        // Stores into the context field that is not declared in this class. The request and the
        // network_error lookup read it.
        this.context = context;
    }

    public void fetchRecordSamples(final RecordSamplesCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonData = "";
                try {
                    final String method = "1024";
                    RequestHelper.requestTts(context, method, jsonData, new LoginListener() {
                        @Override
                        public void onSuccess(String s) {
                            try {
                                JSONObject js = new JSONObject(s);
                                String status = js.getString("status");
                                // Status must be exactly the string "0" for success. Any other
                                // value, including an empty one, falls through to the failure
                                // branches.
                                if (status.equals("0")) {
                                    RecordSamples samples = new Gson().fromJson(s, RecordSamples.class);
                                    callback.onSuccess(samples);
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
                                // Missing status or descinfo, or non-JSON input, is reported with
                                // the exception's own message.
                                callback.onFailed(e.getMessage());
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            callback.onFailed(error);
                        }
                    });
                } catch (Exception ex) {
                    // Reached only if requestTts throws while running. Listener-reported failures
                    // go through onFailed above.
                    String error = context.getString(R.string.network_error);
                    callback.onFailed(error);
                }
            }
        }).start();
    }

    public interface RecordSamplesCallback {
        void onSuccess(RecordSamples samples);
        void onFailed(String error);
    }
}
