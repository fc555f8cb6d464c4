package com.my.banana.common.analytics;

import com.my.banana.remoteconfig.RemoteConfig;

/**
 * Reloads the remote config (switches and limits) before a screen that reads it.
 */
public class AnalyticsConfig {

    private static AnalyticsConfig instance;

    public static synchronized AnalyticsConfig getInstance() {
        if (instance == null) {
            instance = new AnalyticsConfig();
        }
        return instance;
    }

    public void load() {
        RemoteConfig.getInstance().reportStart();
    }
}
