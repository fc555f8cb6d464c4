/*
 * Fills an AudioAdapter.ViewHolder's seven view fields by looking each one up by id in the given
 * row view and casting it to the field's declared type. All the work happens in the constructor,
 * and unbind leaves the fields set.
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

public class AudioAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * findRequiredViewAsType fails with an error that names the field from its description string if
   * an id is missing from source or the view has another type. So the row layout must hold all
   * seven ids with matching widget classes.
   */
  public AudioAdapter$ViewHolder_ViewBinding(AudioAdapter.ViewHolder target, View source) {

    target.mHeadIv = Utils.findRequiredViewAsType(source, R.id.m_head_iv, "field 'mHeadIv'", RoundImageView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mArtistTv = Utils.findRequiredViewAsType(source, R.id.m_artist_tv, "field 'mArtistTv'", TextView.class);
    target.mDurationTv = Utils.findRequiredViewAsType(source, R.id.m_duration_tv, "field 'mDurationTv'", TextView.class);
    target.mChoiceIv = Utils.findRequiredViewAsType(source, R.id.m_choice_iv, "field 'mChoiceIv'", ImageView.class);
    target.mChoiceLl = Utils.findRequiredViewAsType(source, R.id.m_choice_ll, "field 'mChoiceLl'", LinearLayout.class);
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
  }

  /**
   * Does nothing, so the holder keeps its references to the row's views after unbinding.
   */
  @Override
  public void unbind() {
  }
}
