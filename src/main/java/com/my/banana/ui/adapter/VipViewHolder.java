/*
 * Holds the text and icon views of one VIP row in a RecyclerView, looked up once by id so binding
 * code can set them directly.
 */
package com.my.banana.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.banana.R;

class VipViewHolder extends RecyclerView.ViewHolder {
    TextView vipText;
    ImageView vipIcon;

    public VipViewHolder(View itemView) {
        super(itemView);
        vipText = (TextView) itemView.findViewById(R.id.m_vip_tv);
        vipIcon = (ImageView) itemView.findViewById(R.id.m_vip_iv);
    }
}
