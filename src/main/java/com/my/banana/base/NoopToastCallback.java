/*
 * A toast interceptor that returns false for every text, so no toast is blocked.
 */
package com.my.banana.base;

public final class NoopToastCallback implements com.hjq.toast.config.IToastInterceptor {

    @Override
    public boolean intercept(CharSequence text) {
        return false;
    }
}
