/*
 * Binds the five child views of a RealSampleAdapter row, two text views and three image views,
 * into the matching holder fields. ButterKnife.bind in the holder constructor finds this class by
 * name.
 */
package com.my.banana.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.banana.R;

public class RealSampleAdapter$ViewHolder_ViewBinding implements Unbinder {

  public RealSampleAdapter$ViewHolder_ViewBinding(RealSampleAdapter.ViewHolder target,
      View source) {
    // Each lookup throws if the row has no view with that id or the view has the wrong type, and
    // the quoted text names the field.
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'",
        TextView.class);
    target.mHeadIv = Utils.findRequiredViewAsType(source, R.id.m_head_iv, "field 'mHeadIv'",
        ImageView.class);
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.m_name_tv, "field 'mNameTv'",
        TextView.class);
    target.mMakeIv = Utils.findRequiredViewAsType(source, R.id.m_make_iv, "field 'mMakeIv'",
        ImageView.class);
    target.mPlayIv = Utils.findRequiredViewAsType(source, R.id.m_play_iv, "field 'mPlayIv'",
        ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
