// Stand-in for Toaster/ToastUtils (com.hjq.toast) style type.
package com.hjq.toast.config;

public interface IToastStyle {
}
