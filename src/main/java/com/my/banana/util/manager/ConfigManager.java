/*
 * Lazily created process-wide singleton built from the application context; its constructor and
 * reset hold no state.
 */
package com.my.banana.util.manager;

import android.content.Context;

import com.my.banana.MyApplication;

public class ConfigManager {


    private static ConfigManager instance;


    private ConfigManager(Context context) {

    }

    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from creating two instances; the context argument is ignored.
                if (instance == null)
                    instance = new ConfigManager(MyApplication.getInstance());
            }
        }
        return instance;
    }

    public void reset(){

    }
}
