/*
 * Posts an empty request through ApiRequest, parses the reply with Gson into Data, and hands its
 * product list to a Callback only when it has entries.
 */
package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.google.gson.Gson;
import com.my.banana.bl.bizinterface.model.ChargeInfo;
import com.my.banana.bl.bizinterface.model.Data;
import com.my.banana.login.callback.LoginListener;

import java.util.List;

/**
 * Fetches the character packs on sale under request code "1045", like ChargeInfoLoader.
 */
public class ChargePackageFetcher extends BaseService {

    public ChargePackageFetcher(Context context) {
        super(context);
    }

    public void fetch(final Callback callback) {
        ApiRequest.post(context, "1045", null, new LoginListener() {
            @Override
            public void onSuccess(String body) {
                // Gson maps the whole reply body onto Data; only its product field is used.
                Data data = new Gson().fromJson(body, Data.class);
                // Missing or empty product lists count as failure, so onSuccess always gets at
                // least one ChargeInfo.
                if (data.product == null || data.product.isEmpty()) {
                    callback.onFailed("请稍后重试");
                } else {
                    callback.onSuccess(data.product);
                }
            }

            @Override
            public void onFailed(String error) {
                callback.onFailed(error);
            }
        });
    }

    public interface Callback {
        void onSuccess(List<ChargeInfo> data);

        void onFailed(String errorMsg);
    }
}
