/*
 * Binds MusicPlayerActivity2's views and click handling to a given root view, and undoes that on
 * request. The constructor looks up each required view by id and stores the typed ones in the
 * activity's fields. It routes clicks from eight views to the activity's single onClick method
 * through debouncing listeners. It also keeps its own references to those eight clickable views so
 * unbind can detach their listeners later. unbind must run at most once after construction; it
 * clears the activity's fields, the listeners and its own references.
 */
package com.my.banana.ui.play;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.banana.R;
import com.my.widget.RoundImageView;

import me.wcy.lrcview.LrcView;

public class MusicPlayerActivity2_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already cleared.
   */
  private MusicPlayerActivity2 target;

  /**
   * Clickable views are held here, apart from the activity's fields, because some of them
   * (re-edit, downloads, share) have no field on the activity but still need their listener
   * removed in unbind.
   */
  private View mRightTvView;

  private View mPlayBtnView;

  private View loopPlayTvView;

  private View reEditTvView;

  private View mp3DownloadTvView;

  private View mp4DownloadTvView;

  private View linkDownloadTvView;

  private View shareTvView;

  /**
   * Every lookup is required: Butterknife's Utils throws an IllegalStateException naming the
   * quoted field or method if an id is missing from source, so the layout must contain all the
   * listed views.
   */
  public MusicPlayerActivity2_ViewBinding(final MusicPlayerActivity2 target, View source) {
    this.target = target;
    View view;
    target.mBackIv = Utils.findRequiredViewAsType(source, R.id.m_back_iv, "field 'mBackIv'", ImageView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    // For a view that is both a field and a click target, the view is found once, cast separately
    // to the field's type, and then reused for the listener.
    view = Utils.findRequiredView(source, R.id.m_right_tv, "field 'mRightTv' and method 'onClick'");
    target.mRightTv = Utils.castView(view, R.id.m_right_tv, "field 'mRightTv'", TextView.class);
    mRightTvView = view;
    // The debouncing listener drops a click that arrives while an earlier one is still being
    // handled, so fast repeated taps reach onClick once; the activity tells the views apart by
    // p0's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mAnchorIv = Utils.findRequiredViewAsType(source, R.id.m_anchor_iv, "field 'mAnchorIv'", RoundImageView.class);
    target.mAnchorNameTv = Utils.findRequiredViewAsType(source, R.id.m_anchor_name_tv, "field 'mAnchorNameTv'", TextView.class);
    target.mLengthTv = Utils.findRequiredViewAsType(source, R.id.m_length_tv, "field 'mLengthTv'", TextView.class);
    target.mLrcView = Utils.findRequiredViewAsType(source, R.id.m_lrc_view, "field 'mLrcView'", LrcView.class);
    view = Utils.findRequiredView(source, R.id.m_play_btn, "field 'mPlayBtn' and method 'onClick'");
    target.mPlayBtn = Utils.castView(view, R.id.m_play_btn, "field 'mPlayBtn'", ImageView.class);
    mPlayBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.seekbar = Utils.findRequiredViewAsType(source, R.id.m_seekbar, "field 'seekbar'", SeekBar.class);
    target.playedDur = Utils.findRequiredViewAsType(source, R.id.m_played_dur_tv, "field 'playedDur'", TextView.class);
    target.totalDur = Utils.findRequiredViewAsType(source, R.id.m_total_dur_tv, "field 'totalDur'", TextView.class);
    view = Utils.findRequiredView(source, R.id.loop_play_tv, "field 'loop_play_tv' and method 'onClick'");
    target.loop_play_tv = Utils.castView(view, R.id.loop_play_tv, "field 'loop_play_tv'", TextView.class);
    loopPlayTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // From here on the views are click targets only; they are kept in this class, not on the
    // activity.
    view = Utils.findRequiredView(source, R.id.re_edit_tv, "method 'onClick'");
    reEditTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mp3_download_tv, "method 'onClick'");
    mp3DownloadTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mp4_download_tv, "method 'onClick'");
    mp4DownloadTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.link_download_tv, "method 'onClick'");
    linkDownloadTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_tv, "method 'onClick'");
    shareTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copying to a local and nulling the field first makes a second unbind call fail fast with the
    // exception below instead of touching released views.
    MusicPlayerActivity2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields drops the activity's references to the bound view tree.
    target.mBackIv = null;
    target.mTitleTv = null;
    target.mRightTv = null;
    target.mAnchorIv = null;
    target.mAnchorNameTv = null;
    target.mLengthTv = null;
    target.mLrcView = null;
    target.mPlayBtn = null;
    target.seekbar = null;
    target.playedDur = null;
    target.totalDur = null;
    target.loop_play_tv = null;

    // Each listener is removed because every anonymous listener holds the activity as target and
    // would otherwise keep it reachable from the views.
    mRightTvView.setOnClickListener(null);
    mRightTvView = null;
    mPlayBtnView.setOnClickListener(null);
    mPlayBtnView = null;
    loopPlayTvView.setOnClickListener(null);
    loopPlayTvView = null;
    reEditTvView.setOnClickListener(null);
    reEditTvView = null;
    mp3DownloadTvView.setOnClickListener(null);
    mp3DownloadTvView = null;
    mp4DownloadTvView.setOnClickListener(null);
    mp4DownloadTvView = null;
    linkDownloadTvView.setOnClickListener(null);
    linkDownloadTvView = null;
    shareTvView.setOnClickListener(null);
    shareTvView = null;
  }
}
