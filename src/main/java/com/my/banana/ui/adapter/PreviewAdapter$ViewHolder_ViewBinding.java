/*
 * Stores the single image view of a PreviewAdapter row in its holder; ButterKnife.bind finds this
 * class by name.
 */
package com.my.banana.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.banana.R;

public class PreviewAdapter$ViewHolder_ViewBinding implements Unbinder {

  public PreviewAdapter$ViewHolder_ViewBinding(PreviewAdapter.ViewHolder target, View source) {
    target.mPicIv = Utils.findRequiredViewAsType(source, R.id.m_pic_iv, "field 'mPicIv'",
        ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
