/*
 * Binds a list of recorded sample items to rows that show a title, a formatted size, an export
 * area and a play area, and it listens to playback events from its own AudioPlayer. getView marks
 * the row at playingPosition as playing by swapping the sound line for a loading view and a hint.
 * A play click first reports to the listener and then stores the new playing position. The
 * playback callbacks switch a progress wheel and a play button inside hintView, so they rely on
 * that field holding a view.
 */
package com.my.banana.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.banana.common.util.ScreenUtil;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.base.play.AudioPlayer;
import com.my.banana.bl.bizinterface.model.RecordSamples;
import com.my.utils.strings.StringUtil;
import com.zyao89.view.zloading.ZLoadingView;

import java.util.List;

public class RecordSamplesAdapter extends BaseAdapter implements AudioPlayer.PlaybackListener{

    private List<RecordSamples.ItemsBean> items;
    private OnItemActionListener listener;
    private AudioPlayer player;
    /**
     * -1 matches no position, so no row starts in the playing state.
     */
    private int playingPosition=-1;
    private View hintView;

    public interface OnItemActionListener {
        void onRecordClick(RecordSamples.ItemsBean item);
        void onPlayClick(View view,int position);

    }
    /**
     * ScreenUtil is set up with the application before the player is built. The adapter registers
     * itself as the player's listener so the callbacks below receive its events.
     */
    public RecordSamplesAdapter(List<RecordSamples.ItemsBean> items,OnItemActionListener listener,int currentPlayingPosition) {
        this.items=items;
        this.listener=listener;
        ScreenUtil.init(MyApplication.getInstance());
        player = new AudioPlayer();
        player.setListener(this);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return items!=null?items.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the list element.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder;
        if (convertView == null) {
            // Inflated from the application context with no parent, so the row root's layout
            // params are not resolved against the list.
            convertView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.record_samples_tab_adapter, null);
            holder = new RecordViewHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.size = convertView.findViewById(R.id.size);
            holder.soundLine = convertView.findViewById(R.id.sound_line);
            holder.hint = convertView.findViewById(R.id.hint);
            holder.exportLayout = convertView.findViewById(R.id.export_layout);
            holder.soundPlay = convertView.findViewById(R.id.sound_play);
            holder.playLayout = convertView.findViewById(R.id.play_layout);
            holder.adContent = convertView.findViewById(R.id.ad_content);
            convertView.setTag(holder);
        } else {
            holder = (RecordViewHolder) convertView.getTag();
        }
        // Visibility is set for every row, because a reused view may still show
        // the play state of the row it last held.
        if (playingPosition == position) {
            holder.soundLine.setVisibility(View.GONE);
            holder.soundPlay.setVisibility(View.VISIBLE);
            holder.hint.setVisibility(View.VISIBLE);
        } else {
            holder.soundLine.setVisibility(View.VISIBLE);
            holder.soundPlay.setVisibility(View.GONE);
            holder.hint.setVisibility(View.GONE);
            // Only rows that are not playing hide the ad container; the playing row keeps whatever
            // ad visibility the reused view had.
            holder.adContent.setVisibility(View.GONE);
        }
        final RecordSamples.ItemsBean item = items.get(position);
        holder.title.setText(item.getTitle());
        // The size string is parsed as a byte count, so a non-numeric size throws
        // NumberFormatException. The formatted result is inserted into the record_size template.
        holder.size.setText(String.format(MyApplication.getInstance().getString(R.string.record_size),StringUtil.formatFileSize(Long.parseLong(item.getSize()))));
        holder.exportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRecordClick(item);
            }
        });
        holder.playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears the click before the position is stored, so during its call
                // playingPosition still holds the previous row.
                listener.onPlayClick(v,position);
                setPlayingPosition(position);
            }
        });
        return convertView;
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPrepared() {
        // Once the audio is prepared, the wheel is hidden and the play button comes back with the
        // play image.
        hintView.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
        hintView.findViewById(R.id.play_btn).setVisibility(View.VISIBLE);
        ((ImageView) hintView.findViewById(R.id.play_btn)).setImageResource(R.drawable.anchor_play);

    }

    @Override
    public void onStart() {
        // While playback is starting, the progress wheel takes the play button's place.
        hintView.findViewById(R.id.progress_wheel).setVisibility(View.VISIBLE);
        hintView.findViewById(R.id.play_btn).setVisibility(View.GONE);
    }

    @Override
    public void onCompletion2() {
        // Does nothing while hintView is null. Otherwise it shows the button with the pause image.
        if (hintView != null) {
            hintView.findViewById(R.id.play_btn).setVisibility(View.VISIBLE);
            ((ImageView) hintView.findViewById(R.id.play_btn)).setImageResource(R.drawable.anchor_pause);
        }
    }
    /**
     * Caches each inflated row's views in its tag, so reused rows skip the findViewById lookups.
     */
    private static class RecordViewHolder{
        TextView title,size;
        FrameLayout adContent;
        ZLoadingView soundPlay;
        ImageView soundLine;
        LinearLayout hint,playLayout,exportLayout;
    }

    public void setPlayingPosition(int position) {
        // Only stores the value. Visible rows change to match it the next time getView binds them.
        this.playingPosition = position;
    }
}
