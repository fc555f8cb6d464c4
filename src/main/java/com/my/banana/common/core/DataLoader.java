package com.my.banana.common.core;

import android.content.Context;

import com.my.banana.remoteconfig.RemoteConfig;

/**
 * Loads the server's settings at start-up.
 */
public class DataLoader {

    private static DataLoader instance;

    public static synchronized DataLoader getInstance(Context context) {
        if (instance == null) {
            instance = new DataLoader();
        }
        return instance;
    }

    /** Fetches the remote config; callback (may be null) runs once it is stored. */
    public void loadData(String condition, RemoteConfig.VerifyCallback callback) {
        RemoteConfig.getInstance().checkStoreVerify(callback);
    }
}
