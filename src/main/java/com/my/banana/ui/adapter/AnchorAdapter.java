/*
 * Binds a list of anchor entries to list rows, each showing an avatar, a prefixed name and an
 * introduction. The list arrives through setAnchors and is read by getCount, getItem and getView.
 * Rows are inflated once and then reused, with their child views cached in a holder stored as the
 * row's tag.
 */
package com.my.banana.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.AnchorDetails;
import com.my.banana.common.util.GlideImageLoader2;
import com.my.utils.strings.StringUtil;

import java.util.List;

public class AnchorAdapter extends BaseAdapter {

    /**
     * Null until setAnchors is called; getCount reports 0 then, so no row is requested.
     */
    private List<AnchorDetails.AnchorsBean> anchors;
    Context context;

    public AnchorAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return anchors == null ? 0 : anchors.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes setAnchors has supplied a list and that position is within it.
        return anchors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnchorViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated without a parent. The view lookups below run only for new rows; reused rows
            // take the cached holder from their tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_real, null);
            viewHolder = new AnchorViewHolder();
            viewHolder.headImage = (ImageView) convertView.findViewById(R.id.m_head_iv);
            viewHolder.descText = (TextView) convertView.findViewById(R.id.m_desc_tv);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.m_name_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AnchorViewHolder) convertView.getTag();
        }
        AnchorDetails.AnchorsBean animationBean = anchors.get(position);

        // An empty icon URL shows the bundled default avatar. Otherwise the image is loaded from
        // the URL into the same view, replacing whatever a reused row showed.
        if (StringUtil.isEmpty(animationBean.getAnchor().getIcon())) {
            viewHolder.headImage.setImageResource(R.drawable.avatar_default);
        } else {
            // The cast requires the constructor's context to be an Activity whenever an anchor has
            // an icon.
            GlideImageLoader2 glideImageLoader = GlideImageLoader2.with((Activity) context);
            glideImageLoader.initOptions();
            glideImageLoader.load(animationBean.getAnchor().getIcon());
            glideImageLoader.into(viewHolder.headImage);
        }

        viewHolder.nameText.setText("主播：" + animationBean.getAnchor().getName());
        viewHolder.descText.setText(animationBean.getAnchor().getIntroduce());

        return convertView;
    }

    /**
     * Keeps the caller's list by reference; an attached list view redraws from it after
     * notifyDataSetChanged.
     */
    public void setAnchors(List<AnchorDetails.AnchorsBean> anchors) {
        this.anchors = anchors;
    }

    private static class AnchorViewHolder {
        TextView nameText;
        TextView descText;
        ImageView headImage;
    }
}
