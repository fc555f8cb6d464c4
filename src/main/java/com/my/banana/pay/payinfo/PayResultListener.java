/*
 * Receives payment outcomes; both callbacks are no-ops unless overridden.
 */
package com.my.banana.pay.payinfo;

public interface PayResultListener {
    default void onSuccess(String phone) {
    }

    default void onError(String error) {
    }
}
