package com.my.banana.common.util;

import android.content.Context;

import com.qiyukf.unicorn.api.event.UnicornEventBase;

/**
 * The customer-service SDK's handler for event type 5; it keeps the application context for the
 * SDK to use.
 */
public class UnicornEvent implements UnicornEventBase<String> {
    private final Context context;

    public UnicornEvent(Context context) {
        this.context = context.getApplicationContext();
    }
}
