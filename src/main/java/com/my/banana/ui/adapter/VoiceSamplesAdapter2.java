/*
 * Shows text samples as rows of title and text, each with a make button. The button hands the
 * sample's text, anchor id and background name to a registered listener. Items and listener are
 * set from outside, and the adapter keeps no selection state.
 */
package com.my.banana.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.TextSamples;

import java.util.HashMap;
import java.util.List;

public class VoiceSamplesAdapter2 extends BaseAdapter {
    Context context;
    private List<TextSamples.ItemsBean> items;
    OnSampleSelectedListener listener;

    public VoiceSamplesAdapter2(Context context) {
        new HashMap<>();
        this.context = context;
    }

    @Override
    public int getCount() {
        // An unset list counts as empty, so no row is requested until setItems supplies data.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        if (convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_voice_sample2, null);
            holder =new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Title and content are rewritten on every bind because a recycled row still shows the
        // previous sample.
        holder.mTitleTv.setText(items.get(position).getTitle());
        holder.mContentTv.setText(items.get(position).getText());
        // A new click handler is installed on each bind so a recycled button reports its current
        // position. The handler reads items when it is clicked, and a listener must be set before
        // the first tap.
        holder.mMakeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSampleSelected(items.get(position).getText(),items.get(position).getAnchorid(),items.get(position).getBgname());
            }
        });

        return convertView;
    }

    /**
     * Does not notify observers; the caller must refresh the list after replacing items.
     */
    public void setItems(List<TextSamples.ItemsBean> items) {
        this.items = items;
    }

    public void setListener(OnSampleSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnSampleSelectedListener {
        public void onSampleSelected(String text, String anchorId, String bgName);
    }

    static class ViewHolder {
        @BindView(R.id.m_title_tv)
        TextView mTitleTv;
        @BindView(R.id.m_content_tv)
        TextView mContentTv;
        @BindView(R.id.m_make_tv)
        TextView mMakeTv;

         ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
