/*
 * Fills the two image fields of a PicAdapter.ViewHolder from its row view; ButterKnife.bind in the
 * holder constructor finds this class by name and calls the constructor.
 */
package com.my.banana.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.banana.R;

public class PicAdapter$ViewHolder_ViewBinding implements Unbinder {

  public PicAdapter$ViewHolder_ViewBinding(PicAdapter.ViewHolder target, View source) {
    // A missing id or a view of the wrong type makes the lookup throw, naming the field.
    target.mPicIv = Utils.findRequiredViewAsType(source, R.id.m_pic_iv, "field 'mPicIv'",
        ImageView.class);
    target.mCloseIv = Utils.findRequiredViewAsType(source, R.id.m_close_iv, "field 'mCloseIv'",
        ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
