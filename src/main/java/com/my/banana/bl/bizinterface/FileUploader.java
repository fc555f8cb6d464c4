/*
 * Registers an already-uploaded file's metadata with the backend using service code "1020" and
 * returns the ID the server gives it. A background thread sends name, url, md5 and size as JSON
 * through RequestHelper.requestTts. Only status "0" with an "ID" field counts as success.
 */
package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.google.gson.Gson;
import com.my.banana.R;
import com.my.banana.login.callback.LoginListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploader extends BaseService {

    public FileUploader(Context context) {
        super.appContext = context;
    }

    /**
     * All four values are sent as strings. The size goes as a JSON string such as "1024", not as a
     * number.
     */
    public void uploadFile(String name, String url, String md5, String size, UploadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> reqMap = new HashMap<>();
                    reqMap.put("name", name);
                    reqMap.put("url", url);
                    reqMap.put("md5",md5);
                    reqMap.put("size",size);
                    String reqBody = new Gson().toJson(reqMap);
                    RequestHelper.requestTts(appContext, "1020", reqBody, new LoginListener() {
                        @Override
                        public void onFailed(String msg) {
                            callback.onFailed(msg);
                        }

                        @Override
                        public void onSuccess(String body) {
                            try {
                                JSONObject obj = new JSONObject(body);
                                if (obj.getString("status").equals("0")) {
                                    // Reads "ID" in upper case. A success reply without that key
                                    // throws here and is reported as network_error.
                                    callback.onSuccess(obj.getString("ID"));
                                } else {
                                    // Unlike the other loaders, this one has no "100027" or
                                    // "descinfo" branch. Every non-zero status reaches the caller
                                    // as the generic network_error text.
                                    callback.onFailed(appContext.getString(R.string.network_error));
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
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

    public interface UploadCallback {
        void onSuccess(String id);

        void onFailed(String msg);
    }
}
