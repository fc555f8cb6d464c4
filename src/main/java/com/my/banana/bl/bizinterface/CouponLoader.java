package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.my.banana.login.callback.LoginListener;

/**
 * Fetches the user's coupons under request code "1043"; the reply (CouponInfos) reaches onSuccess
 * whole.
 */
public class CouponLoader extends BaseService {

    public CouponLoader(Context context) {
        super(context);
    }

    public void fetchCoupons(LoginListener callback) {
        ApiRequest.post(context, "1043", null, callback);
    }
}
