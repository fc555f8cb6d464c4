/*
 * Holds the five views of a voice sample row; its fields are assigned by
 * VoiceSamplesAdapter$ViewHolder_ViewBinding, which finds each one by resource id.
 */
package com.my.banana.ui.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.my.banana.R;

class VoiceSamplesAdapter$ViewHolder {
  @BindView(R.id.m_title_tv)
  TextView mTitleTv;
  @BindView(R.id.m_content_tv)
  TextView mContentTv;
  @BindView(R.id.m_root_rl)
  RelativeLayout mRootRl;
  @BindView(R.id.m_make_tv)
  TextView mMakeTv;
  @BindView(R.id.m_arrow_iv)
  ImageView mArrowIv;
}
