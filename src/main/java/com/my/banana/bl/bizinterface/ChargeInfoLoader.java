/*
 * Fetches charge information on a new background thread with method code "1041" and an empty JSON
 * body through RequestHelper.requestTts. Status "0" is parsed into Data with Gson, and only its
 * product list reaches onLoaded. Status "100027", other statuses with their descinfo text, JSON
 * errors and transport failures all go to onFailed with differing messages. The loader keeps its
 * own appContext field and does not use the inherited context.
 */
package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.google.gson.Gson;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.ChargeInfo;
import com.my.banana.bl.bizinterface.model.Data;
import com.my.banana.login.callback.LoginListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeInfoLoader extends BaseService {

    /**
     * Set by the constructor and used for both the request and the network_error string lookup
     * below.
     */
    Context appContext;

    public ChargeInfoLoader(Context context) {
        this.appContext = context;
    }

    public void fetchChargeInfo(final ChargeInfoCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonData = "";
                try {
                    final String method = "1041";
                    RequestHelper.requestTts(appContext, method, jsonData, new LoginListener() {
                        @Override
                        public void onSuccess(String s) {
                            try {
                                JSONObject js = new JSONObject(s);
                                String status = js.getString("status");
                                if (status.equals("0")) {
                                    // The whole reply is mapped onto Data. The callback receives
                                    // chargeInfo.product, which may be null if the reply lacks
                                    // that field.
                                    Data chargeInfo = new Gson().fromJson(s, Data.class);
                                    callback.onLoaded(chargeInfo.product);
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    String info = js.getString("descinfo");
                                    callback.onFailed(info);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Unlike AnchorTypesLoader, the raw JSONException message is
                                // passed on here, not the localized network error.
                                callback.onFailed(e.getMessage());
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            callback.onFailed(error);
                        }
                    });
                } catch (Exception ex) {
                    // Only exceptions thrown while requestTts runs reach here and become the
                    // network_error string.
                    String error = appContext.getString(R.string.network_error);
                    callback.onFailed(error);
                }
            }
        }).start();
    }

    public interface ChargeInfoCallback {
        void onLoaded(List<ChargeInfo> chargeInfo);
        void onFailed(String error);
    }

}
