/*
 * Fetches the bill list on a new background thread with method code "1030" and an empty JSON body
 * through RequestHelper.requestTts. Status "0" is parsed into Bills and delivered through
 * onBillsLoaded. Every other outcome goes to onError2: status "100027" gets a fixed message and
 * other statuses get the descinfo text. Parse errors and transport failures send an empty string,
 * and the network_error text is sent only when requestTts throws.
 */
package com.my.banana.bl.bizinterface;

import android.util.Log;
import android.content.Context;

import com.google.gson.Gson;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.Bills;
import com.my.banana.login.callback.LoginListener;

import org.json.JSONObject;

public class BillsLoader extends BaseService {

    private static final String TAG = "\u52b2\u7801\u9fa2\u5bf7\u589c\u55cb";

    public BillsLoader(Context context) {
        this.context = context;
    }

    public void fetchBills(final BillsCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonData = "";
                try {
                    final String method = "1030";
                    RequestHelper.requestTts(context, method, jsonData, new LoginListener() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject js = new JSONObject(result);
                                String status = js.getString("status");
                                if (status.equals("0")) {
                                    Bills bills = new Gson().fromJson(result, Bills.class);

                                    callback.onBillsLoaded(bills);
                                } else if (status.equals("100027")) {
                                    callback.onError2("请检查权限或升级版本");
                                } else {
                                    // Throws if descinfo is absent. The broad catch below then
                                    // reports an empty string.
                                    String info = js.getString("descinfo");
                                    callback.onError2(info);
                                }
                            } catch (Exception e) {
                                callback.onError2("");

                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            // The listener's error text is not forwarded; callers see an empty
                            // string for transport failures.
                            callback.onError2("");

                        }
                    });
                } catch (Exception ex) {
                    // Only this outer path logs; failures inside the listener are printed or
                    // passed on without a log entry.
                    Log.e(TAG, "err: " + ex.getMessage());
                    String error = context.getString(R.string.network_error);
                    callback.onError2(error);
                }
            }
        }).start();
    }

    public interface BillsCallback {
        void onBillsLoaded(Bills bills);
        void onError2(String error);
    }
}
