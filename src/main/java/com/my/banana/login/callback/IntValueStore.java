/*
 * Callback taking two index values, once on selection and once on change.
 */
package com.my.banana.login.callback;

public interface IntValueStore {
    void onSelected(int selectedIndex, int index);
    void onChanged(int curIndex, int lastIndex);
}
