/*
 * Fetches values from the server under request code 1178 through one private helper, where each
 * public method names an action and the reply field to pick out. generateUrlLink and fetchWxaCode
 * take a token argument, such as the one fetchAccessToken delivers. The code image arrives as
 * Base64 text and is turned into a Bitmap.
 */
package com.my.banana.bl.bizinterface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.my.banana.login.callback.LoginListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat mini-program links and codes, asked of the server under request code "1178" (a token,
 * then a link or a code image).
 */
public class WeChatLinkApi extends BaseService {

    public WeChatLinkApi(Context context) {
        super(context);
    }

    public void fetchAccessToken(LoginListener callback) {
        request("token", null, "token", callback);
    }

    public void generateUrlLink(String token, LoginListener callback) {
        request("urllink", token, "url_link", callback);
    }

    public void fetchWxaCode(String token, final WeChatCallback callback) {
        request("wxacode", token, "image", new LoginListener() {
            @Override
            public void onSuccess(String image) {
                // Decoding the Base64 text gives the raw image bytes. decodeByteArray yields null
                // when they are not a decodable image, and that null reaches onBitmapLoaded as it
                // is.
                byte[] bytes = Base64.decode(image, Base64.DEFAULT);
                callback.onBitmapLoaded(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }
        });
    }

    /**
     * Every action passes through here, and the map always holds a token key, null for the token
     * action itself. Only the named field of the JSON reply is passed on, and a reply that is not
     * JSON or lacks that field becomes the fixed retry message.
     */
    private void request(String action, String token, final String field, final LoginListener callback) {
        HashMap<String, Object> reqMap = new HashMap<>();
        reqMap.put("action", action);
        reqMap.put("token", token);
        ApiRequest.post(context, "1178", reqMap, new LoginListener() {
            @Override
            public void onSuccess(String body) {
                try {
                    callback.onSuccess(new JSONObject(body).getString(field));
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

    public interface WeChatCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
