package com.my.banana.base.ui;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.my.banana.AppSettings;

public class BaseFragment extends Fragment implements AppSettings.Toaster {
    /**
     * Returns false when the fragment is detached or hosted outside a BaseActivity.
     */
    public boolean isTransparentBar() {
        FragmentActivity activity = getActivity();
        if(activity instanceof BaseActivity) {
            return ((BaseActivity) activity).isMicrophoneBusy();
        }
        return false;
    }

    public void showToast(String msg) {
        // Does nothing unless the host is a BaseActivity.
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
     * darkFont feeds two of the settings below. onViewInit always passes true.
     */
    protected void setupImmersionBar(View v, boolean darkFont) {
        ImmersionBar immersionBar = ImmersionBar.伿紲皿詹窕矖冬跓(this);
        immersionBar.伶慨葒檥泑濛癿茱砞啥(v);
        immersionBar.柮輏鎐爄跥(darkFont);
        immersionBar.貋捪堖蚜鱏蒊(darkFont);
        immersionBar.岍裏貪曹敹琵晛棼欆镀镔旍(true);
        immersionBar.炉誇悮犍鹔韸崲甈棑(16);
        immersionBar.弼虗漷();
    }
}
