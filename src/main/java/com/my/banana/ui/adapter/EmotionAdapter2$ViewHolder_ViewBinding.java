/*
 * Fills an EmotionAdapter2$ViewHolder's seven fields by looking up each id in the row view and
 * casting it to the field's type. All lookups happen in the constructor, and unbind releases
 * nothing.
 */
package com.my.banana.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.banana.R;
import com.my.widget.ProgressWheel;

public class EmotionAdapter2$ViewHolder_ViewBinding implements Unbinder {
  /**
   * findRequiredViewAsType fails with an error naming the field if an id is absent from source or
   * the view is of another class, so the inflated layout must supply all seven ids with these
   * types.
   */
  public EmotionAdapter2$ViewHolder_ViewBinding(EmotionAdapter2$ViewHolder target,
      View source) {

    target.mIvEmotionIcon = Utils.findRequiredViewAsType(source, R.id.iv_emotion_icon, "field 'mIvEmotionIcon'", ImageView.class);
    target.mEmotionTv = Utils.findRequiredViewAsType(source, R.id.m_emotion_tv, "field 'mEmotionTv'", TextView.class);
    target.progressWheel = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'progressWheel'", ProgressWheel.class);
    target.mPlayIv = Utils.findRequiredViewAsType(source, R.id.m_play_iv, "field 'mPlayIv'", ImageView.class);
    target.mPlayRl = Utils.findRequiredViewAsType(source, R.id.m_play_rl, "field 'mPlayRl'", RelativeLayout.class);
    target.mMakeTv = Utils.findRequiredViewAsType(source, R.id.m_make_tv, "field 'mMakeTv'", TextView.class);
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
  }

  /**
   * Empty, so the holder's fields still point at the row's views after unbind.
   */
  @Override
  public void unbind() {
  }
}
