package com.my.banana.common.util;

import android.content.Context;

/** Holds the application context; PrefsHelper itself works from the Context each call passes. */
public class PrefsManager {
    private static final PrefsManager instance = new PrefsManager();
    private Context context;

    public static PrefsManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
