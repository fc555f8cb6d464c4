/*
 * Populates VoiceSamplesAdapter2's row holder with its make button and its title and content text
 * views, each found by id and cast to TextView. A missing or mistyped view raises an error naming
 * the field, and unbinding changes nothing.
 */
package com.my.banana.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.banana.R;

public class VoiceSamplesAdapter2$ViewHolder_ViewBinding implements Unbinder {
  public VoiceSamplesAdapter2$ViewHolder_ViewBinding(VoiceSamplesAdapter2.ViewHolder target,
      View source) {
    target.mMakeTv = Utils.findRequiredViewAsType(source, R.id.m_make_tv, "field 'mMakeTv'", TextView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mContentTv = Utils.findRequiredViewAsType(source, R.id.m_content_tv, "field 'mContentTv'", TextView.class);
  }

  @Override
  public void unbind() {
    // The holder keeps its views; nothing to release.
  }
}
