/*
 * Shows a list of voice samples, one row each with a name and a description, and plays them
 * through a single AudioPlayer owned by the adapter. Tapping a row's play area stops the
 * background PlayerService and any sample this adapter is playing, then plays the tapped sample's
 * URL. The player reports back through the PlaybackListener callbacks, which swap the play button
 * and progress wheel on the view held in playingView. Tapping the use button saves that sample's
 * style and degree in AppPreferences and marks the row as selected.
 */
package com.my.banana.ui.adapter;

import com.my.banana.common.util.PrefsHelper;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.asr.AppViewUtil;
import com.my.banana.base.play.AudioPlayer;
import com.my.banana.bl.bizinterface.model.AnchorDetail;
import com.my.banana.bl.rxbus.PlayerService;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.common.util.AppPreferences;
import com.my.utils.strings.StringUtil;

import java.util.List;

public class AnchorSampleAdapter extends BaseAdapter  implements AudioPlayer.PlaybackListener {

    private List<AnchorDetail.SampleBean> samples;
    private SamplePlayListener listener;
    private AudioPlayer player;
    /**
     * Set true by onStart and false by onStop and onCompletion2; the click handler stops the
     * player only while this is true.
     */
    private boolean playing=false;
    /**
     * The play_layout view tapped last; its tag holds its row position, and the player callbacks
     * update its child views.
     */
    private View playingView;
    Context context;
    List<String> tags;
    /**
     * -1 means no row is selected, so every row shows the plain use label.
     */
    int selectedPosition=-1;

    public AnchorSampleAdapter(Context context,List<AnchorDetail.SampleBean> samples,SamplePlayListener listener) {
        this.context=context;
        this.samples=samples;
        this.listener=listener;
        player=new AudioPlayer();
        player.setListener(this);
    }

    @Override
    public int getCount() {
        return  samples==null?0:samples.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the sample bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.anchor_sample_item, null);
            holder = new ViewHolder();
            holder.nameText=(TextView)convertView.findViewById(R.id.name);
            holder.playLayout=(RelativeLayout)convertView.findViewById(R.id.play_layout);
            holder.desc=(TextView)convertView.findViewById(R.id.desc);
            holder.emotionIcon=(ImageView) convertView.findViewById(R.id.iv_emotion_icon);
            holder.useText=(TextView)convertView.findViewById(R.id.use_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AnchorDetail.SampleBean bean=samples.get(position);
        if(StringUtil.isNotEmpty(bean.getName())){
            holder.nameText.setText(bean.getName());
        }else {
            holder.nameText.setText("");
        }

        if(StringUtil.isNotEmpty(bean.getDesc())){
            holder.desc.setText(bean.getDesc());
        }else {
            holder.desc.setText("");
        }
        // The emotion icon and use button show only when tags contain "9"; a null tags list hides
        // both.
        if (tags!=null&&tags.contains("9")){
            holder.useText.setVisibility(View.VISIBLE);
            holder.emotionIcon.setVisibility(View.VISIBLE);
            AppViewUtil.setEmotionIcon(holder.emotionIcon,bean);

        }else {
            holder.useText.setVisibility(View.GONE);
            holder.emotionIcon.setVisibility(View.GONE);
        }
        if(selectedPosition==position){
            holder.useText.setText("使用中");
        }else {
            holder.useText.setText("使用");
        }

        // The position is stored on the view so the click handler can look up the sample and
        // compare it with playingView's tag.
        holder.playLayout.setTag(position);
        holder.playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the saved loop_index, posts a stop event and stops PlayerService, so that
                // other playback ends before a sample starts.
                PrefsHelper.remove(MyApplication.getInstance(),"loop_index");
                RxBus.get().post("refresh",new RefreshEvent("stop_play"));
                Intent intent = new Intent(context, PlayerService.class);
                context.stopService(intent);
                // Puts the previously tapped row back to its idle play button before any new
                // sample starts.
                if (playingView != null) {
                    playingView.findViewById(R.id.play_btn).setVisibility(View.VISIBLE);
                    playingView.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
                    ((ImageView) playingView.findViewById(R.id.play_btn)).setImageResource(R.drawable.anchor_pause);
                }
                // After a sample finishes, playing is false, so tapping the same row again skips
                // this block and plays the sample again.
                if (playing&&playingView!=null) {
                    if (player!=null){
                        player.stop();
                    }
                    // tapping the sample that is already playing only stops it
                    if(v.getTag().equals(playingView.getTag())){
                        return;
                    }

                }
                playingView=v;
                // The tag is a boxed Integer, so toString and parseInt recover the row position;
                // for example, a tag of 3 plays samples.get(3).
                String url=samples.get(Integer.parseInt(v.getTag().toString())).getUrl();
                player.play(url);
            }
        });
        holder.useText.setOnClickListener(v -> selectItem(position,v));

        return convertView;
    }

    private  void  selectItem(int position,View view){
        // Records the choice, then notifyDataSetChanged redraws the rows so that only this one
        // shows the in-use label.
        selectedPosition=position;
        AppPreferences.getInstance().setIsVoiceEmotion(true);
        AppPreferences.getInstance().setVoiceEmotion(samples.get(selectedPosition).getStyle());
        AppPreferences.getInstance().setVoiceDegree(samples.get(selectedPosition).getDegree());
        notifyDataSetChanged();

    }

    public void pausePlayback() {
        // Does nothing unless the player reports that it is playing; the playing flag is left for
        // the player callbacks to reset.
        if(player.isPlaying()){
            player.stop();
            if (playingView != null) {
                playingView.findViewById(R.id.play_btn).setVisibility(View.VISIBLE);
                ((ImageView) playingView.findViewById(R.id.play_btn)).setImageResource(R.drawable.anchor_pause);
            }
        }
    }

    @Override
    public void onCompletion2() {
        // Returns the finished row to its idle play button.
        playing=false;
        if(playingView!=null){
            playingView.findViewById(R.id.play_btn).setVisibility(View.VISIBLE);
            ((ImageView) playingView.findViewById(R.id.play_btn)).setImageResource(R.drawable.anchor_pause);
        }
    }

    private static class ViewHolder {
        TextView nameText,desc,useText;
        RelativeLayout playLayout;
        ImageView emotionIcon;
    }

    @Override
    public void onPrepared() {
        // playingView is set before play is called, so it is not null when the player calls back.
        playingView.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
        playingView.findViewById(R.id.play_btn).setVisibility(View.VISIBLE);
        ((ImageView) playingView.findViewById(R.id.play_btn)).setImageResource(R.drawable.anchor_play);
    }

    @Override
    public void onStart() {
        playing=true;
        // Shows the progress wheel in place of the play button, then notifies the owner that
        // playback has begun.
        playingView.findViewById(R.id.progress_wheel).setVisibility(View.VISIBLE);
        playingView.findViewById(R.id.play_btn).setVisibility(View.GONE);
        if(listener!=null){
            listener.onPlayStart();
        }
    }

    @Override
    public void onStop() {
        playing=false;
    }



    /**
     * Called from onStart so the owning screen can react when a sample starts playing.
     */
    public interface SamplePlayListener {
        void onPlayStart();
    }


    /**
     * Tags are read on each getView call, so new tags take effect only when the rows are next
     * redrawn.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
