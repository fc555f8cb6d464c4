/*
 * Drives a RecyclerView of emotion samples with two separate markers: selectedIndex for the tapped
 * row and playingIndex for the row whose preview the player handles. The adapter is the player's
 * PlaybackListener, so each playback event redraws all rows, and stop or completion clears
 * playingIndex. Tap selection reports to the listener, with a second call only when the selection
 * moved.
 */
package com.my.banana.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.my.banana.R;
import com.my.banana.asr.AppViewUtil;
import com.my.banana.base.play.AudioPlayer;
import com.my.banana.bl.bizinterface.model.AnchorDetail;
import com.my.banana.login.callback.IntValueStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The emotions (samples) of one voice. A tap selects a row; startAudition plays a row's preview,
 * which the row shows while it loads and plays. In mode 0 the rows show no play area.
 */
public class EmotionAdapter extends RecyclerView.Adapter<EmotionAdapter.Holder> implements AudioPlayer.PlaybackListener {
    private final Context context;
    private final int layoutRes;
    /**
     * Starts as an empty list, so startAudition's bounds check works before any setData.
     */
    private List<AnchorDetail.SampleBean> data = new ArrayList<>();
    private int selectedIndex;
    /**
     * -1 means no row shows play state; set by startAudition and setSelection, cleared by onStop
     * and onCompletion2.
     */
    private int playingIndex = -1;
    private int mode = 1;
    private boolean enabled = true;
    private IntValueStore listener;
    private AudioPlayer player;

    public EmotionAdapter(Context context) {
        this(context, R.layout.adapter_emotion3);
    }

    public EmotionAdapter(Context context, int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public List<AnchorDetail.SampleBean> getData() {
        return data;
    }

    public void setData(List<AnchorDetail.SampleBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    /** Selects selected and marks playing as the row whose preview plays (-1: none). */
    public void setSelection(int selected, int playing) {
        this.selectedIndex = selected;
        this.playingIndex = playing;
        notifyDataSetChanged();
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /** While disabled, taps select nothing. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setListener(IntValueStore listener) {
        this.listener = listener;
    }

    /**
     * Out-of-range positions are ignored. The player is created once, with this adapter as its
     * listener, and reused; playingIndex is set after play so the redraw shows the row as loading
     * or playing according to the player's state.
     */
    public void startAudition(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        if (player == null) {
            player = new AudioPlayer();
            player.setListener(this);
        }
        player.play(data.get(position).getUrl());
        playingIndex = position;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AnchorDetail.SampleBean bean = data.get(position);
        EmotionAdapter$ViewHolder views = holder.views;
        AppViewUtil.setEmotionIcon(views.mIvEmotionIcon, bean);
        views.mEmotionTv.setText(bean.getName());
        views.mRootLl.setSelected(position == selectedIndex);
        views.mEmotionTv.setSelected(position == selectedIndex);
        boolean playing = position == playingIndex;
        views.mPlayRl.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
        // The spinner shows only on the playing row while the player prepares; the play icon turns
        // selected only once it plays. Both read live player state, which is why each playback
        // callback redraws.
        views.progressWheel.setVisibility(playing && player != null && player.isPreparing() ? View.VISIBLE : View.GONE);
        views.mPlayIv.setSelected(playing && player != null && player.isPlaying());
        // The position is read at click time, not taken from the bind, so a moved row plays its
        // current item.
        views.mPlayRl.setOnClickListener(v -> startAudition(holder.getAdapterPosition()));
        holder.itemView.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            // Taps on a row without a valid adapter position, such as one being removed, are
            // dropped.
            if (!enabled || index == RecyclerView.NO_POSITION) {
                return;
            }
            int last = selectedIndex;
            selectedIndex = index;
            notifyDataSetChanged();
            if (listener != null) {
                // onSelected fires on every tap, even on the row already selected; onChanged fires
                // only when the selection moved, new index first. Example: selected 2, tap row 5
                // gives onSelected(5, 5) then onChanged(5, 2).
                listener.onSelected(selectedIndex, index);
                if (last != index) {
                    listener.onChanged(index, last);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Stops any preview so audio does not keep playing after the list is detached.
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void onPrepared() {
        notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        playingIndex = -1;
        notifyDataSetChanged();
    }

    @Override
    public void onCompletion2() {
        playingIndex = -1;
        notifyDataSetChanged();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final EmotionAdapter$ViewHolder views = new EmotionAdapter$ViewHolder();

        Holder(View itemView) {
            super(itemView);
            new EmotionAdapter$ViewHolder_ViewBinding(views, itemView);
        }
    }
}
