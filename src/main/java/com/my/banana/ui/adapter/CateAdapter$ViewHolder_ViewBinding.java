/*
 * Fills CateAdapter.ViewHolder's single GradientView field by id from the row view; the lookup
 * fails on a missing id or wrong type, and unbind clears nothing.
 */
package com.my.banana.ui.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.banana.R;
import com.my.widget.GradientView;

public class CateAdapter$ViewHolder_ViewBinding implements Unbinder {
  public CateAdapter$ViewHolder_ViewBinding(CateAdapter.ViewHolder target, View source) {

    target.mCateTv = Utils.findRequiredViewAsType(source, R.id.m_cate_tv, "field 'mCateTv'", GradientView.class);
  }

  @Override
  public void unbind() {
  }
}
