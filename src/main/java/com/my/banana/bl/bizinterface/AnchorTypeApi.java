package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.my.banana.login.callback.LoginListener;

/**
 * Fetches the real-person anchor categories under request code "1083"; the reply (AnchorTypes)
 * reaches onSuccess whole.
 */
public class AnchorTypeApi extends BaseService {

    public AnchorTypeApi(Context context) {
        super(context);
    }

    public void loadAnchorTypes(LoginListener callback) {
        ApiRequest.post(context, "1083", null, callback);
    }
}
