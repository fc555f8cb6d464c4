/*
 * Shows a list of Mp3Info entries as rows with a title, the artist or creation time, and a
 * formatted duration, and tracks one selected row whose cover shows a pause icon. Taps on a cover
 * or a row update selectedPosition, report the item's URL to the StatusListener, and call
 * notifyDataSetChanged so getView redraws the visible rows from that state. lastPlayedPosition
 * remembers the last row drawn as selected, so its choice mark stays after the selection is
 * cleared. setPlayListener must be called before any tap reaches the click handlers, which call
 * the listener directly.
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
import butterknife.ButterKnife;

import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.Mp3Info;
import com.my.banana.login.callback.StatusListener;
import com.my.utils.strings.StringUtil;
import com.my.widget.RoundImageView;


import java.util.List;

public class AudioAdapter extends BaseAdapter {

    Context context;
    List<Mp3Info> audioList;
    StatusListener playListener;
    /**
     * Set only inside getView when the selected row is drawn, so it follows the selection after a
     * redraw, not at the moment of the tap.
     */
    int lastPlayedPosition = -1; // 上次被选中的条目

    public AudioAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows show before setAudioList is called.
        return audioList == null ? 0 : audioList.size();
    }

    @Override
    public Object getItem(int position) {
        return audioList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Row currently selected and playing, or -1 for none. It is set by the click handlers and
     * cleared by a second cover tap or by setAudioList.
     */
    int selectedPosition = -1;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is stored as the view's tag, so a recycled row reuses its looked-up views
        // instead of inflating and binding again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_audio, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are attached again on every call because a recycled row may now show a
        // different position; each listener captures this call's final position.
        holder.mHeadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the selected row's cover reports true and clears the selection; a tap
                // on any other cover selects it and reports false. E.g. tapping row 2's cover
                // twice gives onStatus(url2, false) with selectedPosition 2, then onStatus(url2,
                // true) with selectedPosition -1.
                if (selectedPosition == position) {
                    playListener.onStatus(audioList.get(position).getUrl(), true);
                    selectedPosition = -1;
                } else {
                    selectedPosition = position;
                    playListener.onStatus(audioList.get(position).getUrl(), false);
                }
                notifyDataSetChanged();
            }
        });

        holder.mTitleTv.setText(audioList.get(position).getFileName());

        // Falls back to the creation time when the artist is empty.
        if (StringUtil.isEmpty(audioList.get(position).getArtist())) {
            holder.mArtistTv.setText(audioList.get(position).getCreateTime());
        } else {
            holder.mArtistTv.setText(audioList.get(position).getArtist());
        }

        holder.mDurationTv.setText(DurationFormatter.format(audioList.get(position).getDuration()));

        // With nothing selected, only the row at lastPlayedPosition keeps the chosen mark, and
        // covers show the play icon. With a selection, only that row gets the chosen mark and the
        // pause cover.
        if (selectedPosition == -1) {  // 未点击
            if (lastPlayedPosition == position) {  // 上一次点击的条目 position
                holder.mChoiceIv.setImageResource(R.mipmap.icon_choose);
            } else {
                holder.mChoiceIv.setImageResource(R.mipmap.icon_unchoose);
            }
            holder.mHeadIv.setImageResource(R.mipmap.cover_play);
        } else { // 被点击
            if (position == selectedPosition) {
                holder.mChoiceIv.setImageResource(R.mipmap.icon_choose);
                lastPlayedPosition = selectedPosition;
                holder.mHeadIv.setImageResource(R.mipmap.cover_pause);
            } else {
                holder.mChoiceIv.setImageResource(R.mipmap.icon_unchoose);
                holder.mHeadIv.setImageResource(R.mipmap.cover_play);
            }
        }

        // A row tap only selects and never clears: it reports false even when the row is already
        // selected.
        holder.mRootLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                playListener.onStatus(audioList.get(position).getUrl(), false);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Resets both positions so indexes from the old list mark no row in the new one. It does not
     * notify, so rows redraw only when the caller triggers it.
     */
    public void setAudioList(List<Mp3Info> audioList) {
        this.audioList = audioList;
        selectedPosition = -1;
        lastPlayedPosition = -1;
    }

    public void setPlayListener(StatusListener playListener) {
        this.playListener = playListener;
    }

    /**
     * Returns the last row drawn as selected, or -1 after setAudioList or before any selected row
     * has been drawn.
     */
    public int getLastPlayedPosition() {
        return lastPlayedPosition;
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

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
