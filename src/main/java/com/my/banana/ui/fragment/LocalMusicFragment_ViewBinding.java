/*
 * Connects a LocalMusicFragment's layout to its fields and its click handler. The constructor
 * looks up each view by id in the source view and gives the fragment its input box, list and
 * empty-state layout. It then attaches debounced listeners to four views, and every one of them
 * forwards to the fragment's single onClick. The clickable views are kept in this binding's own
 * fields.
 */
package com.my.banana.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.banana.R;

public class LocalMusicFragment_ViewBinding implements Unbinder {
  private View mLeftTvView;

  private View mRightTvView;

  private View mDeleteLlView;

  private View mSearchLlView;

  public LocalMusicFragment_ViewBinding(final LocalMusicFragment target, View source) {
    target.mInputEt = Utils.findRequiredViewAsType(source, R.id.m_input_et, "field 'mInputEt'", EditText.class);
    target.mMusicLv = Utils.findRequiredViewAsType(source, R.id.m_music_lv, "field 'mMusicLv'", ListView.class);
    target.mEmptyLl = Utils.findRequiredViewAsType(source, R.id.m_empty_ll, "field 'mEmptyLl'", LinearLayout.class);
    View view;
    // The left and right text views are both fields and both go to the same onClick, so the
    // fragment's handler must tell them apart by view id.
    view = Utils.findRequiredView(source, R.id.m_left_tv, "field 'mLeftTv' and method 'onClick'");
    target.mLeftTv = Utils.castView(view, R.id.m_left_tv, "field 'mLeftTv'", TextView.class);
    mLeftTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_right_tv, "field 'mRightTv' and method 'onClick'");
    target.mRightTv = Utils.castView(view, R.id.m_right_tv, "field 'mRightTv'", TextView.class);
    mRightTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // The delete and search layouts are bound for clicks only, so the fragment gets no field for
    // them and only this binding holds a reference.
    view = Utils.findRequiredView(source, R.id.m_delete_ll, "method 'onClick'");
    mDeleteLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_search_ll, "method 'onClick'");
    mSearchLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  /**
   * Empty, so the fragment fields and listeners set in the constructor stay in place after
   * unbinding.
   */
  @Override
  public void unbind() {
  }
}
