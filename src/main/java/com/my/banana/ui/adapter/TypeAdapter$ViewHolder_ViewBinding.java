/*
 * Finds the icon and name views of a TypeAdapter row and stores them in its holder;
 * ButterKnife.bind in the holder constructor locates this class by name.
 */
package com.my.banana.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.banana.R;

public class TypeAdapter$ViewHolder_ViewBinding implements Unbinder {

  public TypeAdapter$ViewHolder_ViewBinding(TypeAdapter.ViewHolder target, View source) {
    target.mPicIv = Utils.findRequiredViewAsType(source, R.id.m_pic_iv, "field 'mPicIv'",
        ImageView.class);
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.m_name_tv, "field 'mNameTv'",
        TextView.class);
  }

  @Override
  public void unbind() {
  }
}
