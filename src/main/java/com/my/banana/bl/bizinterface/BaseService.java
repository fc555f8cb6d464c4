package com.my.banana.bl.bizinterface;

import android.content.Context;

/**
 * Base of the request classes: the context their requests are made with.
 */
public class BaseService {

    protected Context context;
    protected Context appContext;

    public BaseService() {
    }

    public BaseService(Context context) {
        this.context = context;
        this.appContext = context;
    }
}
