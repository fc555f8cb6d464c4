/*
 * Lists real samples, each row with an avatar, an anchor name, a title, a play toggle and a make
 * button. At most one row counts as playing: playingPosition holds its index and every bind picks
 * the toggle icon from it. A tap on the toggle updates playingPosition, tells the StatusListener
 * and redraws the list.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.RealSampleInfo;
import com.my.banana.common.util.GlideImageLoader2;
import com.my.banana.login.callback.StatusListener;
import com.my.utils.strings.StringUtil;

import java.util.List;

public class RealSampleAdapter extends BaseAdapter {

    Context context;
    private List<RealSampleInfo> sampleList;
    // position of the sample currently playing, -1 when none is playing
    int playingPosition = -1;
    StatusListener listener;

    public RealSampleAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return sampleList == null ? 0 : sampleList.size();
    }

    @Override
    public Object getItem(int position) {
        return sampleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_real_sample, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final RealSampleInfo sample = sampleList.get(position);
        // When the icon is empty the default avatar is set directly, so a recycled view does not
        // keep the previous row's picture.
        if (StringUtil.isEmpty(sample.icon)) {
            viewHolder.mHeadIv.setImageResource(R.drawable.avatar_default);
        } else {
            GlideImageLoader2 imageLoader = GlideImageLoader2.with((Activity) context);
            imageLoader.initOptions();
            imageLoader.load(sample.icon);
            imageLoader.into(viewHolder.mHeadIv);
        }
        viewHolder.mNameTv.setText(sample.anchorname);
        viewHolder.mTitleTv.setText(sample.name);
        // Only the row at playingPosition gets anchor_play. All other rows get anchor_pause, and
        // so does every row when the value is -1.
        viewHolder.mPlayIv.setImageResource(
                playingPosition == position ? R.drawable.anchor_play : R.drawable.anchor_pause);
        // Listeners are reassigned on every bind, with viewHolder and position captured as finals,
        // so a recycled view acts for the row it currently shows.
        viewHolder.mPlayIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with row 2 playing, a tap on row 2 sets -1 and sends an empty url with
                // false. A tap on row 5 instead sets 5 and sends row 5's sampleurl with true.
                if (playingPosition == position) {
                    playingPosition = -1;
                    viewHolder.mPlayIv.setImageResource(R.drawable.anchor_pause);
                    listener.onStatus("", false);
                } else {
                    viewHolder.mPlayIv.setImageResource(R.drawable.anchor_play);
                    playingPosition = position;
                    listener.onStatus(sample.sampleurl, true);
                }
                // The tapped row's icon is already set for immediate feedback. This redraw lets
                // the row that was playing before fall back to anchor_pause through the check in
                // getView.
                notifyDataSetChanged();
            }
        });
        viewHolder.mMakeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the play toggle, this needs setListener to have run first.
                listener.onCount(position);
            }
        });
        return convertView;
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list without resetting playingPosition, so that index stays marked as playing
     * until the toggle clears it.
     */
    public void setSampleList(List<RealSampleInfo> sampleList) {
        this.sampleList = sampleList;
    }

    static class ViewHolder {
        @BindView(R.id.m_title_tv)
        TextView mTitleTv;
        @BindView(R.id.m_head_iv)
        ImageView mHeadIv;
        @BindView(R.id.m_name_tv)
        TextView mNameTv;
        @BindView(R.id.m_make_iv)
        ImageView mMakeIv;
        @BindView(R.id.m_play_iv)
        ImageView mPlayIv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
