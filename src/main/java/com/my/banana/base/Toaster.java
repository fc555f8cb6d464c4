package com.my.banana.base;

import com.hjq.toast.u92d2u65eeu528bu81ebu766du5664u5649u4f9bu7170;

/**
 * Every default forwards straight to one static helper, so implementers hold no state and need no
 * setup to show a toast.
 */
public interface Toaster {

    default void toast(CharSequence string) {
        u92d2u65eeu528bu81ebu766du5664u5649u4f9bu7170.焅訖醅嵿篧倜禮(string);
    }

    default void toast(int strId) {
        u92d2u65eeu528bu81ebu766du5664u5649u4f9bu7170.玃軁快珙啧鑜牆畢(strId);
    }

    default void toast(Object obj) {
        u92d2u65eeu528bu81ebu766du5664u5649u4f9bu7170.鋒旮劋臫癭噤噉供煰(obj);
    }

    default void toast(Object obj, long duration) {
        u92d2u65eeu528bu81ebu766du5664u5649u4f9bu7170.鼾觛项塘灅荩钭蘸烞愯堣(obj,duration);
    }
}
