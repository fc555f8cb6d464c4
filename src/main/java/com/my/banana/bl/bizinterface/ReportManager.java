/*
 * Reports a single URL to the backend on a new thread and relays the result to a LoginListener.
 * reportUrl sends a one-key JSON object through RequestHelper.requestTts with code 1108. It judges
 * the reply by its code field rather than a status field.
 */
package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.google.gson.Gson;
import com.my.banana.R;
import com.my.banana.login.callback.LoginListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportManager extends BaseService{

    public ReportManager(Context context){
        this.context = context;
    }


    /**
     * Returns after starting the worker thread; results come only through the callback.
     */
    public void reportUrl(String url, LoginListener callback){
        Thread sendVerifyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{

                    Map<String,String> map = new HashMap();
                    map.put("url", url);
                    RequestHelper.requestTts(context, "1108", new Gson().toJson(map), new LoginListener() {
                        @Override
                        public void onFailed(String msg) {
                            // The helper's failure message is forwarded as is.
                            callback.onFailed(msg);
                        }

                        @Override
                        public void onSuccess(String object) {
                            try{
                                JSONObject jObj = new JSONObject(object);
                                String code = jObj.getString("code");
                                // Code 200 hands back the whole raw reply string, not one field of
                                // it. Code 100027 gives the fixed permission-or-upgrade message.
                                // Other codes forward descinfo.
                                if(code.equals("200")){
                                    callback.onSuccess(object);
                                }else if(code.equals("100027")){
                                    callback.onFailed("请检查权限或升级版本");
                                }else{
                                    callback.onFailed(jObj.getString("descinfo"));
                                }

                            }catch (JSONException e){
                                // A malformed reply, or a missing code or descinfo key, reports
                                // the permission-or-upgrade message here, not the network error
                                // string used by the outer catch.
                                callback.onFailed("请检查权限或升级版本");
                                e.printStackTrace();
                            }
                        }
                    });


                }catch(Exception e){
                    // Covers exceptions raised on this thread while building or issuing the
                    // request.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        });
        sendVerifyThread.start();
    }


}
