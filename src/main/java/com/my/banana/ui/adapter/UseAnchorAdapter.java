/*
 * Lists anchors, marking one as selected and loading each anchor's avatar. The row count is the
 * anchor count plus one, and the final position is an extra row that is inflated but never filled
 * with anchor data. The caller supplies anchors with setAnchors and picks the marked row with
 * setSelectedPosition. Neither setter notifies observers, so the caller must refresh the view
 * itself.
 */
package com.my.banana.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.AnchorDetail;
import com.my.banana.bl.tts.Anchor;
import com.my.banana.bl.tts.AnchorManager;
import com.my.banana.asr.AppViewUtil;
import com.my.widget.RoundImageView;

import java.util.List;

/**
 * 主播头像
 */
public class UseAnchorAdapter extends BaseAdapter {
    private List<AnchorDetail.AnchorBean> anchors;
    Context context;
    /**
     * Starts at 0, so the first anchor shows as selected until this is changed.
     */
    int selectedPosition = 0;

    public UseAnchorAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // With three anchors this gives 4: positions 0 to 2 are anchors and 3 is the extra row.
        // With no list set, only that extra row exists, so anchors is never read.
        return anchors != null ? anchors.size() + 1 : 1;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not an anchor.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The extra last row always gets a freshly inflated view, so it never shows leftovers from
        // a recycled anchor row. Its holder is still tagged so the view can be reused later.
        if (convertView == null || position == getCount() - 1) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_use_anchor, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position != getCount() - 1) {
            holder.mNameTv.setText(anchors.get(position).getName());
            if (selectedPosition == position) {
                holder.mAnchorSelectedIv.setVisibility(View.VISIBLE);
            } else {
                holder.mAnchorSelectedIv.setVisibility(View.INVISIBLE);
            }
            // The avatar is found in the anchor registry by matching the display name; a name with
            // no match falls back to the default user icon.
            Anchor anchor = AnchorManager.instance().getAnchorByName(anchors.get(position).getName());
            if (anchor != null) {
                AppViewUtil.loadAnchorAvatar(context, holder.mAnchorIv, anchor);
            } else {
                holder.mAnchorIv.setImageResource(R.mipmap.ic_user_def);
            }
        }
        return convertView;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setAnchors(List<AnchorDetail.AnchorBean> anchors) {
        this.anchors = anchors;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    static class ViewHolder {
        @BindView(R.id.m_anchor_iv)
        RoundImageView mAnchorIv;
        @BindView(R.id.m_name_tv)
        TextView mNameTv;
        @BindView(R.id.anchor_selected_iv)
        ImageView mAnchorSelectedIv;
        @BindView(R.id.layout)
        LinearLayout layout;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
