package com.my.banana.login.callback;

import android.app.Activity;

/**
 * Holds the home screen's state; HomeActivity sets 1 each time it comes to the front.
 */
public class HomePresenter {
    private final Activity activity;
    private int state;

    public HomePresenter(Activity activity) {
        this.activity = activity;
    }

    public void setState(int state) {
        this.state = state;
    }
}
