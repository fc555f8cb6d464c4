/*
 * Shares a work item by sending its id and three URLs through RequestHelper.requestShare with code
 * 1003 on a new thread. It then translates the reply into LoginListener calls. Unlike the feedback
 * and report paths, it reads error text from a message key. It also replaces the helper's failure
 * text with the generic network error string.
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

public class ShareManager extends BaseService{

    public ShareManager(Context context){
        this.context = context;
    }


    /**
     * Each argument becomes a lowercase key in the JSON body: workid, shareurl, iconurl and
     * lrcurl.
     */
    public void shareWork(String workId, String shareUrl, String iconUrl, String lrcUrl,LoginListener callback){
        Thread sendVerifyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{

                    Map<String,String> map = new HashMap();
                    map.put("workid", workId);
                    map.put("shareurl", shareUrl);
                    map.put("iconurl", iconUrl);
                    map.put("lrcurl", lrcUrl);

                    RequestHelper.requestShare(context, "1003", new Gson().toJson(map),new LoginListener(){

                        @Override
                        public void onFailed(String object) {
                            // The helper's own failure message is dropped, and the caller sees the
                            // localized network error string in this branch.
                            callback.onFailed(context.getString(R.string.network_error));
                        }

                        @Override
                        public void onSuccess(String object) {
                            try{
                                JSONObject jObj = new JSONObject(object);
                                String code = jObj.getString("code");
                                // Code 200 returns the full raw reply, and 100027 maps to the
                                // fixed permission-or-upgrade message. Any other code forwards the
                                // server's message field; for example,
                                // {"code":"500","message":"x"} yields onFailed("x").
                                if(code.equals("200")){
                                    callback.onSuccess(object);
                                }else if(code.equals("100027")){
                                    callback.onFailed("请检查权限或升级版本");
                                }else{
                                    callback.onFailed(jObj.getString("message"));
                                }

                            }catch (JSONException e){
                                // Reached when the reply is not JSON, lacks code, or lacks message
                                // on an error code.
                                callback.onFailed( context.getString(R.string.network_error));
                                e.printStackTrace();
                            }
                        }

                    }
                    );
                }catch(Exception e){
                    // Catches exceptions thrown on the worker thread while building or issuing the
                    // request.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        });
        // The thread is started and no reference is kept, so this class cannot cancel or join it.
        sendVerifyThread.start();
    }


}
