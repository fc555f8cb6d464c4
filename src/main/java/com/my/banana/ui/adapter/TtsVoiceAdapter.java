/*
 * Lists saved text-to-speech entries, each with a short title, a voice name, a duration, an anchor
 * avatar and a play button. getView takes the title from title, then desc, then text, shortening
 * long values, and shows the pause image only on the row at playingIndex. Play clicks are passed
 * to the listener with the entry and its position. setData and setPlayingIndex each store their
 * value and call notifyDataSetChanged, so every visible row is bound again.
 */
package com.my.banana.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.asr.AppViewUtil;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.tts.AnchorManager;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;

public class TtsVoiceAdapter extends BaseAdapter {


    /**
     * -1 matches no row, so every row starts with the play image.
     */
    private int playingIndex=-1;
    private ArrayList<TTSData> data;
    private OnPlayClickListener listener;
    private Context context;


    public interface OnPlayClickListener {
        void onItemPlayClick(TTSData data,int position);
    }

    public TtsVoiceAdapter(ArrayList<TTSData> data,OnPlayClickListener listener,Context context) {
        this.data=data;
        this.listener=listener;
        this.context=context;
    }


    @Override
    public int getCount() {
        // data must be non-null here, unlike a guarded count.
        return data.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        TtsViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new TtsViewHolder();
            // Inflated with the adapter's own context and no parent.
            convertView = View.inflate(context, R.layout.my_work_item, null);
            viewHolder.anchorImage = (ImageView) convertView.findViewById(R.id.anchor_img);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.artist = (TextView) convertView.findViewById(R.id.tv_artist);
            viewHolder.duration = (TextView) convertView.findViewById(R.id.tv_duration);
            viewHolder.playImg = (ImageView) convertView.findViewById(R.id.play_img);
            convertView.setTag(viewHolder);
        }else {
            viewHolder= (TtsViewHolder) convertView.getTag();
        }
        final TTSData ttsData=data.get(position);
        // Any value over 10 characters is cut to its first 9. For example, a 12-character title
        // shows characters 0 to 8, while one of exactly 10 characters is shown whole. text is the
        // last fallback and is not checked for emptiness.
        if (StringUtil.isNotEmpty(ttsData.title)){
            if (ttsData.title.length()>10){
                viewHolder.title.setText(ttsData.title.substring(0, 9));
            }else {
                viewHolder.title.setText(ttsData.title);
            }
        }else if (StringUtil.isNotEmpty(ttsData.desc)) {
            if (ttsData.desc.length() > 10) {
                viewHolder.title.setText(ttsData.desc.substring(0, 9));
            } else {
                viewHolder.title.setText(ttsData.desc);
            }
        }else {
            if (ttsData.text.length()>10){
                viewHolder.title.setText(ttsData.text.substring(0, 9));
            }else {
                viewHolder.title.setText(ttsData.text);
            }
        }
        // Because rows are reused, both branches set the image so a recycled row does not keep an
        // old pause icon.
        if (position==playingIndex){
            viewHolder.playImg.setImageResource(R.drawable.btn_pause_black);
        }else {
            viewHolder.playImg.setImageResource(R.drawable.play_btn);
        }

        // Looks up the anchor twice, once to test it and once to load it. When an anchor is found,
        // the context must be an Activity because of the cast. Unknown voice names get the woman_1
        // default.
        if (AnchorManager.instance().getAnchorByName(ttsData.voiceName)!=null){
            AppViewUtil.loadAnchorAvatar((Activity)context,viewHolder.anchorImage,AnchorManager.instance().getAnchorByName(ttsData.voiceName));
        }else {
            viewHolder.anchorImage.setImageResource(R.drawable.woman_1);
        }
        viewHolder.artist.setText(ttsData.voiceName);
        viewHolder.duration.setText(ttsData.getDuration());
        viewHolder.playImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes clicks do nothing rather than throw.
                if (listener!=null){
                    listener.onItemPlayClick(ttsData,position);
                }
            }
        });
        // The title view carries its row position as a tag.
        viewHolder.title.setTag(position);
        return convertView;
    }

    public void setData(ArrayList<TTSData> data) {
        this.data = data;
        notifyDataSetChanged();
    }
    /**
     * Rebinds all rows, so the old playing row goes back to the play image and the new one shows
     * pause.
     */
    public void setPlayingIndex(int playingIndex) {
        this.playingIndex = playingIndex;
        notifyDataSetChanged();
    }
    /**
     * Holds the row's views once they are found, and is stored as the row's tag for reuse.
     */
    private class TtsViewHolder{
        TextView title,artist,duration;
        ImageView playImg;
        ImageView anchorImage;
    }
}
