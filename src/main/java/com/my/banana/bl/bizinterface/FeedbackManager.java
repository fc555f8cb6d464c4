/*
 * Submits user feedback to the backend on a new thread and reports the outcome through a
 * LoginListener. submitFeedback packs five text fields into a JSON object and sends it through
 * RequestHelper.requestTts with code 1088. It then reads the reply's status field to choose
 * between onSuccess and onFailed.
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

public class FeedbackManager extends BaseService{

    /**
     * Stores the context in the field inherited from BaseService. The worker thread later uses it
     * for the request and for error strings.
     */
    public FeedbackManager(Context context){
        this.context = context;
    }


    /**
     * Returns right after starting the worker thread, so results arrive only through the callback.
     */
    public void submitFeedback(String title, String type, String advice, String contact, String url, LoginListener callback){
        Thread sendVerifyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{

                    Map<String,String> map = new HashMap();
                    map.put("title", title);
                    map.put("type", type);
                    map.put("advice", advice);
                    map.put("contact", contact);
                    map.put("url", url);
                    RequestHelper.requestTts(context, "1088", new Gson().toJson(map), new LoginListener() {
                        @Override
                        public void onFailed(String msg) {
                            // Transport failures pass the helper's message through unchanged.
                            callback.onFailed(msg);
                        }

                        @Override
                        public void onSuccess(String object) {

                            try{
                                JSONObject jObj = new JSONObject(object);
                                String status = jObj.getString("status");
                                // Status "0" is success, and the reply's descinfo text is passed
                                // on. Status 100027 gets a fixed Chinese message asking the user
                                // to check permissions or upgrade, instead of the server's text.
                                // Any other status forwards descinfo as the error.
                                if(status.equals("0")){
                                    callback.onSuccess(jObj.getString("descinfo"));
                                }else if(status.equals("100027")){
                                    callback.onFailed("请检查权限或升级版本");
                                }else{
                                    callback.onFailed(jObj.getString("descinfo"));
                                }

                            }catch (JSONException e){
                                // Reached when the reply is not JSON or lacks the status or
                                // descinfo key. These cases are reported as the generic network
                                // error string.
                                e.printStackTrace();
                                callback.onFailed(context.getString(R.string.network_error));
                            }
                        }
                    });

                }catch(Exception e){
                    // Catches anything thrown on this thread while building or sending the
                    // request, and reports the generic network error.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        });
        sendVerifyThread.start();
    }


}
