/*
 * Renders TextSamples items using the voice-sample row layout and its view holder and binding
 * classes, and highlights the row equal to playingIndex. The list is fixed at construction; only
 * the highlight changes.
 */
package com.my.banana.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.TextSamples;

import java.util.List;

/**
 * Sample texts with the one being read aloud marked: updatePlayingState(index, offset) names the
 * sample playing (-1: none) by its index on the page whose first row is at offset. The caller
 * redraws the list after it.
 */
public class SamplePlaybackAdapter extends BaseAdapter {
    private final Context context;
    private final List<TextSamples.ItemsBean> items;
    /**
     * Absolute row index in items; -1 leaves every row unhighlighted.
     */
    private int playingIndex = -1;

    public SamplePlaybackAdapter(Context context, List<TextSamples.ItemsBean> items) {
        this.context = context;
        this.items = items;
    }

    public void updatePlayingState(int index, int offset) {
        // Converts a page-relative index to an absolute one: index 2 on a page whose first row is
        // 20 marks row 22, and any negative index clears the mark.
        playingIndex = index < 0 ? -1 : offset + index;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VoiceSamplesAdapter$ViewHolder holder;
        // Binding runs only for new rows; recycled rows get their holder back from the view tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_voice_sample_models, parent, false);
            holder = new VoiceSamplesAdapter$ViewHolder();
            new VoiceSamplesAdapter$ViewHolder_ViewBinding(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (VoiceSamplesAdapter$ViewHolder) convertView.getTag();
        }
        TextSamples.ItemsBean item = items.get(position);
        boolean playing = position == playingIndex;
        holder.mTitleTv.setText(item.getTitle());
        holder.mContentTv.setText(item.getText());
        // Root and arrow both take the selected state so the playing row looks selected.
        holder.mRootRl.setSelected(playing);
        holder.mArrowIv.setSelected(playing);
        return convertView;
    }
}
