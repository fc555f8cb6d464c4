/*
 * Populates VoiceSamplesAdapter$ViewHolder from a row view by finding each of its five views by id
 * and casting it to the field's declared type. Unbind does nothing, so the holder keeps its
 * references afterwards.
 */
package com.my.banana.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.banana.R;

public class VoiceSamplesAdapter$ViewHolder_ViewBinding implements Unbinder {
  public VoiceSamplesAdapter$ViewHolder_ViewBinding(VoiceSamplesAdapter$ViewHolder target,
      View source) {
    // Every lookup is required, so a row layout that lacks any of these ids, or holds the wrong
    // widget type, fails at bind time.
    target.mMakeTv = Utils.findRequiredViewAsType(source, R.id.m_make_tv, "field 'mMakeTv'", TextView.class);
    target.mArrowIv = Utils.findRequiredViewAsType(source, R.id.m_arrow_iv, "field 'mArrowIv'", ImageView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mContentTv = Utils.findRequiredViewAsType(source, R.id.m_content_tv, "field 'mContentTv'", TextView.class);
    target.mRootRl = Utils.findRequiredViewAsType(source, R.id.m_root_rl, "field 'mRootRl'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // The holder keeps its views; nothing to release.
  }
}
