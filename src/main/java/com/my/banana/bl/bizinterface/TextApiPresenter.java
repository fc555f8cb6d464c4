package com.my.banana.bl.bizinterface;

import android.content.Context;

import com.my.banana.login.callback.LoginListener;

import java.util.HashMap;

/**
 * Checks a text for blocked words under request code "1060"; the reply (TxCheckText) reaches
 * onSuccess whole.
 */
public class TextApiPresenter extends BaseService {

    public TextApiPresenter(Context context) {
        super(context);
    }

    public void checkText(String text, LoginListener callback) {
        HashMap<String, Object> reqMap = new HashMap<>();
        reqMap.put("text", text);
        ApiRequest.post(context, "1060", reqMap, callback);
    }
}
