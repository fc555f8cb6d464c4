/*
 * Wires a TTSFragment3's views and handlers to the view hierarchy it is given, and later undoes
 * that wiring. The constructor looks up each required id in the source view and stores typed views
 * on the fragment's fields. It attaches listeners that forward grid item clicks to OnItemClick and
 * every other click to one shared onViewClicked. Views that carry a listener are also kept in this
 * object's own fields, because unbind must still reach them after the fragment's fields are
 * cleared. unbind works once; it nulls the fragment's fields and detaches every listener so the
 * views stop referencing the fragment.
 */
package com.my.banana.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.banana.R;
import com.my.widget.DelayTimeView;

public class TTSFragment3_ViewBinding implements Unbinder {
  /**
   * Fragment being bound. unbind sets it to null, which is how a second unbind call is detected.
   */
  private TTSFragment3 target;

  /**
   * Kept only so unbind can remove the item listener; the other View fields below do the same for
   * click listeners.
   */
  private View anchorView;

  private View speedLlView;

  private View playTvView;

  private View deleteTvView;

  private View tryTvView;

  private View insertTvView;

  private View musicLlView;

  private View txtLlView;

  private View composeTvView;

  private View singleTvView;

  private View polyphonicTvView;

  public TTSFragment3_ViewBinding(final TTSFragment3 target, View source) {
    this.target = target;
    View view;
    // The description text only appears in the exception raised when the id is missing from
    // source, so the lookup fails loudly instead of returning null.
    view = Utils.findRequiredView(source, R.id.m_anchor_gv, "field 'mAnchorGv' and method 'OnItemClick'");
    // castView checks that the found view really is a GridView, so a type change in the layout
    // fails here rather than later inside the fragment.
    target.mAnchorGv = Utils.castView(view, R.id.m_anchor_gv, "field 'mAnchorGv'", GridView.class);
    anchorView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the adapter position reaches the fragment; the parent, item view and row id are
        // dropped.
        target.OnItemClick(position);
      }
    });
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.m_input_et, "field 'mEditText'", EditText.class);
    target.mSizeTv = Utils.findRequiredViewAsType(source, R.id.m_size_tv, "field 'mSizeTv'", TextView.class);
    target.mProgressTv = Utils.findRequiredViewAsType(source, R.id.m_progress_tv, "field 'mProgressTv'", TextView.class);
    // The layout must declare R.id.pause as a DelayTimeView, or binding fails at this line.
    target.delayView = Utils.findRequiredViewAsType(source, R.id.pause, "field 'delayView'", DelayTimeView.class);
    target.delayLayout = Utils.findRequiredViewAsType(source, R.id.delay_layout, "field 'delayLayout'", RelativeLayout.class);
    target.mDelayPanel = Utils.findRequiredViewAsType(source, R.id.delay_panel, "field 'mDelayPanel'", LinearLayout.class);
    target.mMusicNameTv = Utils.findRequiredViewAsType(source, R.id.m_music_name_tv, "field 'mMusicNameTv'", TextView.class);
    target.mSpeedTv = Utils.findRequiredViewAsType(source, R.id.m_speed_tv, "field 'mSpeedTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.m_speed_ll, "field 'mSpeedLl' and method 'onViewClicked'");
    target.mSpeedLl = Utils.castView(view, R.id.m_speed_ll, "field 'mSpeedLl'", LinearLayout.class);
    speedLlView = view;
    // The debouncing listener ignores repeated clicks that arrive before it re-enables itself, so
    // one tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All ten click targets call the same method with the clicked view, so onViewClicked has
        // to tell them apart by view id.
        target.onViewClicked(v);
      }
    });
    target.mTxtTv = Utils.findRequiredViewAsType(source, R.id.m_txt_tv, "field 'mTxtTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.m_play_tv, "field 'mPlayTv' and method 'onViewClicked'");
    target.mPlayTv = Utils.castView(view, R.id.m_play_tv, "field 'mPlayTv'", TextView.class);
    playTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTTSPanel = Utils.findRequiredViewAsType(source, R.id.tts_panel, "field 'mTTSPanel'", LinearLayout.class);
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRoot'", LinearLayout.class);
    // This view and the ones bound after it get no fragment field. The fragment can reach them
    // only through the view passed to onViewClicked.
    view = Utils.findRequiredView(source, R.id.m_delete_tv, "method 'onViewClicked'");
    deleteTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_try_tv, "method 'onViewClicked'");
    tryTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_insert_tv, "method 'onViewClicked'");
    insertTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_music_ll, "method 'onViewClicked'");
    musicLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_txt_ll, "method 'onViewClicked'");
    txtLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_compose_tv, "method 'onViewClicked'");
    composeTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.single_tv, "method 'onViewClicked'");
    singleTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.polyphonic_tv, "method 'onViewClicked'");
    polyphonicTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    TTSFragment3 target = this.target;
    // A second unbind call fails here, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the view fields lets the view hierarchy be collected while the fragment object lives
    // on, so the fragment must not use these fields after unbind.
    target.mAnchorGv = null;
    target.mEditText = null;
    target.mSizeTv = null;
    target.mProgressTv = null;
    target.delayView = null;
    target.delayLayout = null;
    target.mDelayPanel = null;
    target.mMusicNameTv = null;
    target.mSpeedTv = null;
    target.mSpeedLl = null;
    target.mTxtTv = null;
    target.mPlayTv = null;
    target.mTTSPanel = null;
    target.mRoot = null;

    ((AdapterView<?>) anchorView).setOnItemClickListener(null);
    anchorView = null;
    speedLlView.setOnClickListener(null);
    speedLlView = null;
    playTvView.setOnClickListener(null);
    playTvView = null;
    deleteTvView.setOnClickListener(null);
    deleteTvView = null;
    tryTvView.setOnClickListener(null);
    tryTvView = null;
    insertTvView.setOnClickListener(null);
    insertTvView = null;
    musicLlView.setOnClickListener(null);
    musicLlView = null;
    txtLlView.setOnClickListener(null);
    txtLlView = null;
    composeTvView.setOnClickListener(null);
    composeTvView = null;
    singleTvView.setOnClickListener(null);
    singleTvView = null;
    polyphonicTvView.setOnClickListener(null);
    polyphonicTvView = null;
  }
}
