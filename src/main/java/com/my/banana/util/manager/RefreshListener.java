/*
 * Abstract callback invoked with a String key on refresh.
 */
package com.my.banana.util.manager;

public abstract  class RefreshListener {
    public abstract void onRefresh(String key);
}
