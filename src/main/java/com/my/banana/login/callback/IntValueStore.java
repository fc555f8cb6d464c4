package com.my.banana.login.callback;

public interface IntValueStore {
    void getIntValue(int what, int data);
    void setIntValue(int what, int data);
}
