package com.my.banana.base.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.hwangjr.rxbus.RxBus;
import com.my.banana.base.MainThreadPoster;
import com.my.banana.base.Toaster;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.dialog.LoadingDialog;

/**
 * Base of the app's screens: toasts and main-thread posts through the Toaster and MainThreadPoster
 * defaults, one loading dialog, the immersive status bar, and two hooks for subclasses.
 */
public class BaseActivity extends AppCompatActivity implements Toaster, MainThreadPoster {
    private LoadingDialog loadingDialog;
    private String loadingMessage;
    private BroadcastReceiver noisyReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAudioMonitorEnabled()) {
            // Audio output is about to switch to the speaker (headphones unplugged): stop playback.
            noisyReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    RxBus.get().post("refresh", new RefreshEvent("stop_play"));
                }
            };
            registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        }
    }

    @Override
    protected void onDestroy() {
        if (noisyReceiver != null) {
            unregisterReceiver(noisyReceiver);
            noisyReceiver = null;
        }
        dismissDialog();
        cancelAll();
        super.onDestroy();
    }

    /** Screens that play audio return true to stop playback when the headphones are unplugged. */
    protected boolean isAudioMonitorEnabled() {
        return false;
    }

    /** Screens that hold the audio input or output for their own work return true. */
    public boolean isMicrophoneBusy() {
        return false;
    }

    /** Shows the loading dialog with the message, replacing one that shows another message. */
    public void showDialog(String message) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null && !(message == null ? loadingMessage == null : message.equals(loadingMessage))) {
            loadingDialog.dismissIfShowing();
            loadingDialog = null;
        }
        if (loadingDialog == null) {
            loadingDialog = message == null ? new LoadingDialog(this) : new LoadingDialog(this, message);
            loadingMessage = message;
        }
        loadingDialog.showIfNotShowing();
    }

    public void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissIfShowing();
        }
    }

    /** Draws under the status bar, with titleView padded below it, in dark status bar icons. */
    public void applyImmersionBar(View titleView) {
        ImmersionBar.with(this)
                .titleBar(titleView)
                .statusBarDarkFont(true)
                .navigationBarDarkIcon(true)
                .keyboardEnable(true)
                .init();
    }

    /** A white status bar with dark icons above the content; a dialog window has no bar to keep clear of. */
    public void applyImmersionBarDefault() {
        if (getWindow().isFloating()) {
            return;
        }
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(android.R.color.white)
                .statusBarDarkFont(true)
                .navigationBarDarkIcon(true)
                .keyboardEnable(true)
                .init();
    }
}
