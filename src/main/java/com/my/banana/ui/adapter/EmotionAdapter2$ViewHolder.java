/*
 * Holds the seven views of one row for EmotionAdapter2, using the same ids as EmotionAdapter's
 * holder. Fields are filled only when EmotionAdapter2$ViewHolder_ViewBinding is constructed,
 * because no constructor here binds them.
 */
package com.my.banana.ui.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.my.banana.R;
import com.my.widget.ProgressWheel;

class EmotionAdapter2$ViewHolder {

    @BindView(R.id.iv_emotion_icon)
    ImageView mIvEmotionIcon;
    @BindView(R.id.m_emotion_tv)
    TextView mEmotionTv;
    @BindView(R.id.progress_wheel)
    ProgressWheel progressWheel;
    @BindView(R.id.m_play_iv)
    ImageView mPlayIv;
    @BindView(R.id.m_play_rl)
    RelativeLayout mPlayRl;
    @BindView(R.id.m_make_tv)
    TextView mMakeTv;
    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
}
