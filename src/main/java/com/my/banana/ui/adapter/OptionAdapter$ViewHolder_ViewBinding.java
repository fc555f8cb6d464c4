/*
 * Finds the option row's icon view and name view in the given source view and stores them on the
 * holder. Both lookups are required, so a layout missing either id fails at binding time, and
 * unbind does nothing.
 */
package com.my.banana.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.banana.R;

public class OptionAdapter$ViewHolder_ViewBinding implements Unbinder {
    public OptionAdapter$ViewHolder_ViewBinding(OptionAdapter.ViewHolder target, View source) {
        target.mPicIv = Utils.findRequiredViewAsType(source, R.id.m_pic_iv, "field 'mPicIv'", ImageView.class);
        target.mNameTv = Utils.findRequiredViewAsType(source, R.id.m_name_tv, "field 'mNameTv'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
