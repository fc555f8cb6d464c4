// Stand-in for Toaster/ToastUtils (com.hjq.toast) interceptor: true swallows the toast.
package com.hjq.toast.config;

public interface IToastInterceptor {
    boolean intercept(CharSequence text);
}
