/*
 * Populates WorkAdapter's row holder with seven views: the round head image, the title, artist and
 * duration texts, the choice icon and its container, and the root layout. Each is found by id and
 * cast to its field type. A missing id or wrong widget type raises an error naming the quoted
 * field, and unbinding leaves every field assigned.
 */
package com.my.banana.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.banana.R;
import com.my.widget.RoundImageView;

public class WorkAdapter$ViewHolder_ViewBinding implements Unbinder {
  public WorkAdapter$ViewHolder_ViewBinding(WorkAdapter.ViewHolder target, View source) {
    target.mHeadIv = Utils.findRequiredViewAsType(source, R.id.m_head_iv, "field 'mHeadIv'", RoundImageView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mArtistTv = Utils.findRequiredViewAsType(source, R.id.m_artist_tv, "field 'mArtistTv'", TextView.class);
    target.mDurationTv = Utils.findRequiredViewAsType(source, R.id.m_duration_tv, "field 'mDurationTv'", TextView.class);
    target.mChoiceIv = Utils.findRequiredViewAsType(source, R.id.m_choice_iv, "field 'mChoiceIv'", ImageView.class);
    target.mChoiceLl = Utils.findRequiredViewAsType(source, R.id.m_choice_ll, "field 'mChoiceLl'", LinearLayout.class);
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // The holder keeps its views; nothing to release.
  }
}
