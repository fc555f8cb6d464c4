package com.my.banana.base;

public final class NoopToastCallback implements com.hjq.toast.u6614u5349.u5a61u9509u7aa6_2 {

    /**
     * Always returns false for any text, and the class holds no state.
     */
    @Override
    public boolean 鼾觛项塘灅荩钭蘸烞愯堣(CharSequence text) {
        return false;
    }
}
