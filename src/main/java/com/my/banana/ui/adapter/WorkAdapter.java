/*
 * Lists works (TTSData records) with title, first voice name and duration, and lets the user
 * select at most one row. Tapping the head image or anywhere on the row toggles that row. The
 * adapter updates selectedPosition, tells the listener, then redraws every row so the icons match.
 * Rows are drawn with AudioAdapter's layout and holder.
 */
package com.my.banana.ui.adapter;

import com.my.banana.common.util.DurationFormatter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.my.banana.R;
import com.my.banana.bl.db.TTSData;
import com.my.widget.RoundImageView;


import java.util.List;

/**
 * 作品库
 */
public class WorkAdapter extends BaseAdapter {
    Context context;
    List<TTSData> items;
    /**
     * -1 means no row is selected; otherwise this holds the index of the selected item.
     */
    int selectedPosition = -1;
    OnChoiceListener listener;

    public WorkAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        AudioAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_audio, null);
            holder = new AudioAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AudioAdapter.ViewHolder) convertView.getTag();
        }
        holder.mHeadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected row reports true and clears the selection; tapping any
                // other row selects it and reports false. With nothing selected, a tap on row 2
                // sets selectedPosition to 2 and reports item 2 with false. A second tap on row 2
                // reports true and resets to -1.
                if (selectedPosition == position) {
                    listener.onChoiceChanged(items.get(position), true);
                    selectedPosition = -1;
                } else {
                    selectedPosition = position;
                    listener.onChoiceChanged(items.get(position), false);
                }
                // Every row is redrawn so the previously selected row switches back to the
                // unchosen and play icons.
                notifyDataSetChanged();
            }
        });
        holder.mTitleTv.setText(items.get(position).title);
        // Only the text before the first ';' is shown, so "A;B" shows "A"; a name without ';' is
        // shown whole.
        holder.mArtistTv.setText(items.get(position).voiceName.split(";")[0]);
        holder.mDurationTv.setText(DurationFormatter.format((long) items.get(position).duration));
        // The selected row shows the chosen icon and the pause cover. Every other row, and every
        // row when nothing is selected, shows the unchosen icon and the play cover.
        if (selectedPosition != -1) {
            if (position == selectedPosition) {
                holder.mChoiceIv.setImageResource(R.mipmap.icon_choose);
                holder.mHeadIv.setImageResource(R.mipmap.cover_pause);
            } else {
                holder.mChoiceIv.setImageResource(R.mipmap.icon_unchoose);
                holder.mHeadIv.setImageResource(R.mipmap.cover_play);
            }
        } else {
            holder.mChoiceIv.setImageResource(R.mipmap.icon_unchoose);
            holder.mHeadIv.setImageResource(R.mipmap.cover_play);
        }

        holder.mRootLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the head image. The listener runs before the selection is
                // cleared, so during that callback getSelectedPosition still returns the tapped
                // row.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    listener.onChoiceChanged(items.get(position), false);
                } else {
                    listener.onChoiceChanged(items.get(position), true);
                    selectedPosition = -1;
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Does not notify observers and keeps the previous selectedPosition index, so the caller must
     * refresh the view.
     */
    public void setItems(List<TTSData> items) {
        this.items = items;
    }

    public void setListener(OnChoiceListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public interface OnChoiceListener {
        public void onChoiceChanged(TTSData data, boolean isSelected);
    }

    static class ViewHolder {
        @BindView(R.id.m_head_iv)
        RoundImageView mHeadIv;
        @BindView(R.id.m_title_tv)
        TextView mTitleTv;
        @BindView(R.id.m_artist_tv)
        TextView mArtistTv;
        @BindView(R.id.m_duration_tv)
        TextView mDurationTv;
        @BindView(R.id.m_choice_iv)
        ImageView mChoiceIv;
        @BindView(R.id.m_choice_ll)
        LinearLayout mChoiceLl;
        @BindView(R.id.m_root_ll)
        LinearLayout mRootLl;
    }
}
