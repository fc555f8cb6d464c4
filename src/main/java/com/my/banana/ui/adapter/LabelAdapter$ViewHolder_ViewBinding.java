/*
 * Finds the label row's text view, badge image and item frame in the given source view and stores
 * them on the holder. Each lookup is required, so a layout lacking one of these ids fails at
 * binding time, and unbind does nothing.
 */
package com.my.banana.ui.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.banana.R;
import com.my.widget.GradientView;

public class LabelAdapter$ViewHolder_ViewBinding implements Unbinder {
    public LabelAdapter$ViewHolder_ViewBinding(LabelAdapter.ViewHolder target, View source) {
        target.mLableTv = Utils.findRequiredViewAsType(source, R.id.m_lable_tv, "field 'mLableTv'", GradientView.class);
        target.mHotIv = Utils.findRequiredViewAsType(source, R.id.m_hot_iv, "field 'mHotIv'", ImageView.class);
        target.item = Utils.findRequiredViewAsType(source, R.id.item, "field 'item'", FrameLayout.class);
    }

    @Override
    public void unbind() {
    }
}
