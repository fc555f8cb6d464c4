/*
 * The adapter plays nothing itself; it only flips selectedPosition and redraws, leaving audio to
 * the StatusListener. Every avatar shows the default image.
 */
package com.my.banana.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.AnchorDetails;
import com.my.banana.login.callback.StatusListener;

import java.util.List;

/**
 * The samples of one voice actor, each with a play toggle and a make button. At most one row plays:
 * the listener gets onStatus(url, true) to play a row, onStatus("", false) to stop, and
 * onCount(position) for make.
 */
public class SampleListAdapter extends BaseAdapter {
    private final Context context;
    private List<AnchorDetails.AnchorsBean.SampleBean> data;
    /**
     * -1 means no row plays; the toggle compares against it to choose between start and stop.
     */
    private int selectedPosition = -1;
    private StatusListener statusListener;

    public SampleListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AnchorDetails.AnchorsBean.SampleBean> data) {
        this.data = data;
    }

    /** The row shown as playing, -1 for none. */
    public void setSelectedPosition(int selectedPosition) {
        // Sets the marker silently: no redraw and no listener call.
        this.selectedPosition = selectedPosition;
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_real_sample, parent, false);
        }
        AnchorDetails.AnchorsBean.SampleBean sample = data.get(position);
        ((TextView) convertView.findViewById(R.id.m_title_tv)).setText(sample.getName());
        ((TextView) convertView.findViewById(R.id.m_name_tv)).setText(sample.getDesc());
        ((ImageView) convertView.findViewById(R.id.m_head_iv)).setImageResource(R.drawable.avatar_default);
        ImageView playIv = convertView.findViewById(R.id.m_play_iv);
        // The playing row shows anchor_play and every other row anchor_pause.
        playIv.setImageResource(position == selectedPosition ? R.drawable.anchor_play : R.drawable.anchor_pause);
        playIv.setOnClickListener(v -> {
            // Tapping the playing row stops it; tapping any other row switches playback there with
            // a single onStatus call. Example: row 1 plays, tapping row 3 gives onStatus(url of
            // row 3, true) with no stop call for row 1.
            if (selectedPosition == position) {
                selectedPosition = -1;
                statusListener.onStatus("", false);
            } else {
                selectedPosition = position;
                statusListener.onStatus(sample.getUrl(), true);
            }
            // Redraws all rows so the row that played before loses its play icon.
            notifyDataSetChanged();
        });
        // The make button reports only the position and leaves the playing row unchanged.
        convertView.findViewById(R.id.m_make_iv).setOnClickListener(v -> statusListener.onCount(position));
        return convertView;
    }
}
