/*
 * Gives implementers toast(...) overloads that all forward to ToastUtils.
 */
package com.my.banana.base;

import com.hjq.toast.ToastUtils;

public interface Toaster {

    default void toast(CharSequence string) {
        ToastUtils.show(string);
    }

    /**
     * A plain int argument picks this overload and is treated as a string resource id; a boxed
     * Integer goes to toast(Object) instead.
     */
    default void toast(int strId) {
        ToastUtils.show(strId);
    }

    default void toast(Object obj) {
        ToastUtils.show(obj);
    }

    default void toast(Object obj, long duration) {
        ToastUtils.delayedShow(obj,duration);
    }
}
