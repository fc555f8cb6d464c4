/*
 * Login result callback; failures default to a no-op, the two-argument form dropping content.
 */
package com.my.banana.login.callback;

public interface LoginListener {
    void onSuccess(String content);

    default void onFailed(String error, String content) {
        onFailed(error);
    }


    default void onFailed(String error) {

    }
}
