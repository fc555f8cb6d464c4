/*
 * Packs the uploaded audio and lyric URLs with the work's text details into a request map, posts
 * it through ApiRequest, and returns only the shareurl field to an UploadCallback.
 */
package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.my.banana.login.callback.LoginListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publishes an uploaded work under request code "1061"; onSuccess gets its share URL.
 */
public class CloudUploader extends BaseService {

    public CloudUploader(Context context) {
        super(context);
    }

    /**
     * Only the two URL strings are sent; no file data passes through this call.
     */
    public void upload(String mp3Url, String lrcUrl, String title, String desc, int textLength, String anchorName,
                       String bgmName, String type, int duration, final UploadCallback callback) {
        HashMap<String, Object> reqMap = new HashMap<>();
        reqMap.put("mp3url", mp3Url);
        reqMap.put("lrcurl", lrcUrl);
        reqMap.put("title", title);
        reqMap.put("desc", desc);
        // The two int values are sent as strings, not JSON numbers: a duration of 95 goes out as
        // "95", and textlength the same way.
        reqMap.put("textlength", String.valueOf(textLength));
        reqMap.put("anchorname", anchorName);
        reqMap.put("bgmname", bgmName);
        reqMap.put("type", type);
        reqMap.put("duration", String.valueOf(duration));
        ApiRequest.post(context, "1061", reqMap, new LoginListener() {
            @Override
            public void onSuccess(String body) {
                try {
                    // The rest of the reply is dropped; a missing shareurl throws JSONException
                    // and ends as the retry message.
                    callback.onSuccess(new JSONObject(body).getString("shareurl"));
                } catch (JSONException e) {
                    callback.onFailed("请稍后重试");
                }
            }

            @Override
            public void onFailed(String error) {
                callback.onFailed(error);
            }
        });
    }

    public interface UploadCallback {
        void onSuccess(String shareUrl);

        void onFailed(String errorMsg);
    }
}
