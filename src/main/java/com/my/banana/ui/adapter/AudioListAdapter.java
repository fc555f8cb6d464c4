/*
 * Lists audio entries with title and formatted duration, and turns the three row buttons into
 * action codes for the listener. The adapter only reports taps: it neither reorders nor removes
 * entries, so any change to the list is the listener's work.
 */
package com.my.banana.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.AudioInfo;
import com.my.banana.common.util.DurationFormatter;

import java.util.List;

/**
 * The audios to merge, in merge order. Each row moves its audio up (action 1) or down (2) or
 * removes it (3); the listener hears onDataChanged and then onAction(position, action).
 */
public class AudioListAdapter extends BaseAdapter {
    private final Context context;
    private List<AudioInfo> data;
    private ActionListener actionListener;

    public interface ActionListener {
        void onAction(int position, int action);

        void onDataChanged();
    }

    public AudioListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the list by reference and does not redraw; notifyDataSetChanged is needed afterwards
     * for the list view to show it.
     */
    public void setData(List<AudioInfo> data) {
        this.data = data;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; every text and listener is bound again below, so
        // nothing from the row's previous position stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_audio_merge_models, parent, false);
        }
        AudioInfo info = data.get(position);
        ((TextView) convertView.findViewById(R.id.m_title_tv)).setText(info.title);
        ((TextView) convertView.findViewById(R.id.m_duration_tv)).setText(DurationFormatter.format(info.duration));
        // Listeners are set anew on each bind, so the captured position matches the item the row
        // now shows.
        convertView.findViewById(R.id.m_up_iv).setOnClickListener(v -> act(position, 1));
        convertView.findViewById(R.id.m_down_iv).setOnClickListener(v -> act(position, 2));
        convertView.findViewById(R.id.m_delete_iv).setOnClickListener(v -> act(position, 3));
        return convertView;
    }

    /**
     * With no listener set, taps do nothing at all.
     */
    private void act(int position, int action) {
        if (actionListener != null) {
            actionListener.onDataChanged();
            actionListener.onAction(position, action);
        }
    }
}
