/*
 * Callback that delivers a single true or false result to the caller.
 */
package com.my.banana.login.callback;

public interface BoolListener {
    void onResult(boolean result);
}
