/*
 * Forwards microphone state, messages and dialog dismissal to the host activity when it is a
 * BaseActivity; with any other host the microphone reads as not busy and the other calls do
 * nothing. Subclasses call onViewInit with their top view to apply ImmersionBar styling to it.
 */
package com.my.banana.base.ui;

import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.my.banana.base.Toaster;

public class BaseFragment extends Fragment implements Toaster {
    public boolean isMicrophoneBusy() {
        FragmentActivity activity = getActivity();
        if(activity instanceof BaseActivity) {
            return ((BaseActivity) activity).isMicrophoneBusy();
        }
        return false;
    }

    /**
     * The message goes to the host's showDialog.
     */
    public void showToast(String msg) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showDialog(msg);
        }
    }

    protected void onViewInit(View view) {
        setupImmersionBar(view, true);
    }

    public void hideLoading() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissDialog();
        }
    }

    /**
     * darkFont sets both status-bar text and navigation-bar icons; SOFT_INPUT_ADJUST_RESIZE
     * resizes the layout when the soft keyboard opens. init applies the settings.
     */
    protected void setupImmersionBar(View v, boolean darkFont) {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(v);
        immersionBar.statusBarDarkFont(darkFont);
        immersionBar.navigationBarDarkIcon(darkFont);
        immersionBar.keyboardEnable(true);
        immersionBar.keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        immersionBar.init();
    }
}
