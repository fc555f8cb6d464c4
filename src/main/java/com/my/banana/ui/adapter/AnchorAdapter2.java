/*
 * Lists voice anchors and lets each row preview the anchor's sample audio, open the anchor, or
 * save it to a local collection. A caller supplies the data through setAnchors and setMode and
 * sets the two listeners. getView binds each row and tags the play and collection areas with the
 * row position, so the click handlers can look the anchor up again. A play tap goes through
 * togglePlay, which stops other audio, resets the previously playing row and starts the single
 * AudioPlayer. The player's callbacks then update that row directly through playingView instead of
 * through a rebind, while collecting first needs a storage permission and then refreshes the list.
 */
package com.my.banana.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.RxBus;
import com.meetsl.scardview.SCardView;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.asr.AppViewUtil;
import com.my.banana.base.play.AudioPlayer;
import com.my.banana.bl.aliyunplayer.AliyunPlayerManager;
import com.my.banana.bl.bizinterface.model.AnchorCollectionBean;
import com.my.banana.bl.bizinterface.model.AnchorDetail;
import com.my.banana.bl.db.AnchorCollectionDao;
import com.my.banana.bl.rxbus.PlayerService;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.bl.tts.Anchor;
import com.my.banana.permission.PermissionRequester;
import com.my.utils.strings.StringUtil;

import java.util.List;

public class AnchorAdapter2 extends BaseAdapter implements AudioPlayer.PlaybackListener {

    /**
     * True from onStart until onCompletion2 or onStop. togglePlay reads it to decide whether to
     * stop the player and whether a second tap on the same row only ends playback.
     */
    private boolean playing = false;
    /**
     * Position of the row last passed to togglePlay. getView shows the playing drawable only on
     * this row, and only while the player is playing or preparing.
     */
    private int selectedPosition = -1;

    /**
     * Copied from currentIndex when playback starts, and getView compares the two. Example:
     * playing with currentIndex 0 sets this to 0; a later setAnchors(list, 2) makes 0 != 2, so
     * every row falls back to the paused drawable.
     */
    private int previousPosition = -1;
    int currentIndex = 0;
    int playingIndex = -1;
    int lastIndex = -1;
    /**
     * Play area of the row that last started playback, or null before the first tap. togglePlay
     * and the player callbacks change its children in place.
     */
    private View playingView;
    private List<Anchor> anchors;
    private int itemLayout = R.layout.adapter_anchor2;
    private AudioPlayer player;
    Context context;
    String displayMode;
    ItemActionListener itemActionListener;
    AnchorAdapter2.PlayRequestListener playRequestListener;

    public AnchorAdapter2(Context context) {
        this.context = context;
        // One player serves every row, and this adapter receives its callbacks.
        player = new AudioPlayer();
        player.setListener(this);
    }

    private void togglePlay(String type, View view) {


        // Tells subscribers on the refresh channel to stop and stops the background player service
        // before this preview starts.
        RxBus.get()
                .post("refresh", new
                        RefreshEvent("stop_play"));

        Intent  intent=new Intent(context, PlayerService.class);
        context.stopService(intent);

        // The tag is the row position boxed in getView, so its string parses back to the index.
        int position = Integer.parseInt(view.getTag().toString());

        selectedPosition = position;

        Anchor anchor = anchors.get(position);


        // Emotion case: mode "9", or mode "99" with a type that has 9 next to a comma. Example:
        // "3,9" and "9,1" match, but a bare "9" type does not match in mode "99".
        if ("9".equals(displayMode) || ("99".equals(displayMode)&&(type.contains(",9") || type.contains("9,")))) {
            playingIndex = -1;
            AliyunPlayerManager.getInstance().release();
        }


        // 重置正在播放项的状态
        if (playingView != null) {

            playingView.findViewById(R.id.play_iv).setVisibility(View.VISIBLE);
            playingView.findViewById(R.id.progress_wheel).setVisibility(View.GONE);

            ((TextView) playingView.findViewById(R.id.play_tv)).setText("播放");
            ((ImageView) playingView.findViewById(R.id.play_iv)).setBackgroundResource(R.drawable.anchor_pause);
        }

        // An active preview is stopped first. A tap on the row that is already playing ends here,
        // so the tap acts as stop; a tap on another row goes on to start that row's sample.
        if (playing&&playingView != null) {

            if (player != null) {
                player.stop();
            }

            if (view.getTag().equals(playingView.getTag())) {
                return;
            }
        }

        playingView = view;
        // Records the index in force at play time, so getView can tell whether setAnchors has
        // changed it since.
        previousPosition = currentIndex;
        String audioPath = "";


        if ("9".equals(displayMode) || ("99".equals(displayMode)&&(type.contains(",9") || type.contains("9,")))) {

            // Takes the URL of the first sample named 默认情绪. If no sample has that name, the path
            // stays as initialised.
            for(int i=0;i<anchor.getDetail().getSample().size();i++){
                if(anchor.getDetail().getSample().get(i).getName().equals("默认情绪")){
                    audioPath = anchor.getDetail().getSample().get(i).getUrl();
                    break;
                }
            }
        } else {
            audioPath = anchor.getDetail().getAnchor().getUrl();
        }


        player.play(audioPath);
        // Releases the Aliyun player in every mode, not only in the emotion case handled above.
        AliyunPlayerManager.getInstance().release();
    }

    /**
     * Stores the row's anchor only when every requested permission is granted, and a partial grant
     * does nothing. After the save it reports the current indices and mode to the play-request
     * listener, then rebinds the list so the row reads its collection state again.
     */
    private void requestCollect(View view) {
        XXPermissions permissions = XXPermissions.with(context);
        permissions.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
        permissions.interceptor(new PermissionRequester());
        permissions.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {

                if (all) {

                    MyApplication.getInstance().initSdkAfterPermission();

                    int position = Integer.parseInt(view.getTag().toString());

                    AnchorDetail anchorDetail = anchors.get(position).getDetail();
                    AnchorCollectionBean anchorCollectionBean = new AnchorCollectionBean();
                    anchorCollectionBean.setAnchorId(anchorDetail.getAnchor().getId());
                    anchorCollectionBean.setName(anchorDetail.getAnchor().getName());
                    anchorCollectionBean.setType(anchorDetail.getAnchor().getType());
                    AnchorCollectionDao.getInstance().saveOrUpdate(anchorCollectionBean);


                    if (playRequestListener != null) {
                        playRequestListener.onPlayRequest(lastIndex, playingIndex, displayMode);
                    }
                    notifyDataSetChanged();
                }

            }
        });

    }


    @Override
    public int getCount() {
        // Zero until setAnchors supplies a list, so the adapter can be attached before data
        // arrives.
        return anchors != null ? anchors.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the Anchor. Read the items through getAnchors.
        return i;
    }


    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(MyApplication.getInstance()).inflate(itemLayout, null);


            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.name);
            viewHolder.emotionCountTv = (TextView) convertView.findViewById(R.id.emotional_quantity_tv);

            viewHolder.playLayout = (RelativeLayout) convertView.findViewById(R.id.play_layout);
            viewHolder.collectionLayout = (RelativeLayout) convertView.findViewById(R.id.collection_layout);
            viewHolder.descTv = (TextView) convertView.findViewById(R.id.desc);
            viewHolder.avatarIv = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.newIv = (ImageView) convertView.findViewById(R.id.m_new_iv);
            viewHolder.recommendIv = (ImageView) convertView.findViewById(R.id.m_recomment_iv);
            viewHolder.emotionList = (RecyclerView) convertView.findViewById(R.id.m_emotion_lv);
            viewHolder.anchorCard = (SCardView) convertView.findViewById(R.id.anchor);
            viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.m_root_ll);

            viewHolder.playIv = (ImageView) convertView.findViewById(R.id.play_iv);
            viewHolder.playTv = (TextView) convertView.findViewById(R.id.play_tv);

            viewHolder.collectionIv = (ImageView) convertView.findViewById(R.id.collection_iv);
            viewHolder.collectionTv = (TextView) convertView.findViewById(R.id.collection_tv);


            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (currentIndex == previousPosition) {
            // 判断当前项是否为选定项，并根据播放状态加载不同的 drawable 资源
            if (i == selectedPosition && (player.isPlaying() || player.isPreparing())) {
                viewHolder.playIv.setVisibility(View.VISIBLE);
                // The progress wheel is hidden on every path of a rebind. Only onStart shows it,
                // on the live playingView.
                viewHolder.playLayout.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
                viewHolder.playIv.setBackgroundResource(R.drawable.anchor_play);
            } else {
                viewHolder.playIv.setVisibility(View.VISIBLE);
                viewHolder.playLayout.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
                viewHolder.playIv.setBackgroundResource(R.drawable.anchor_pause);
            }
        } else {
            viewHolder.playIv.setVisibility(View.VISIBLE);
            viewHolder.playLayout.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
            viewHolder.playIv.setBackgroundResource(R.drawable.anchor_pause);
        }

        AnchorDetail anchorDetail = anchors.get(i).getDetail();
        String type = anchorDetail.getAnchor().getType();

        // An empty name or character clears the text the recycled row held.
        if (StringUtil.isNotEmpty(anchorDetail.getAnchor().getName())) {
            viewHolder.nameTv.setText(anchorDetail.getAnchor().getName());
        } else {
            viewHolder.nameTv.setText("");
        }
        if (StringUtil.isNotEmpty(anchorDetail.getAnchor().getCharacter())) {
            viewHolder.descTv.setText(anchorDetail.getAnchor().getCharacter());
        } else {
            viewHolder.descTv.setText("");
        }

        // A VIP flag of "1" takes priority over tags. An empty tag shows the tag icon, tag "1"
        // shows the new icon and tag "2" shows the recommend icon. Any other tag leaves both
        // badges as the recycled row had them.
        if (anchorDetail.getAnchor().getIssvip() != null && anchorDetail.getAnchor().getIssvip().equals("1")) {
            viewHolder.recommendIv.setVisibility(View.GONE);
            viewHolder.newIv.setVisibility(View.VISIBLE);
            viewHolder.newIv.setImageResource(R.mipmap.icon_anchor_svip);
        } else if (StringUtil.isEmpty(anchorDetail.getAnchor().getTag())) {
            viewHolder.recommendIv.setVisibility(View.GONE);
            viewHolder.newIv.setVisibility(View.VISIBLE);
            viewHolder.newIv.setImageResource(R.mipmap.icon_anchor_tag);
        } else {
            if (anchorDetail.getAnchor().getTag().equals("1")) {
                viewHolder.newIv.setVisibility(View.VISIBLE);
                viewHolder.newIv.setImageResource(R.mipmap.icon_anchor_new);
                viewHolder.recommendIv.setVisibility(View.GONE);
            } else if (anchorDetail.getAnchor().getTag().equals("2")) {
                viewHolder.newIv.setVisibility(View.GONE);
                viewHolder.recommendIv.setVisibility(View.VISIBLE);
            }
        }


        if (anchors.get(i) != null) {
            AppViewUtil.loadAnchorAvatar((Activity) context, viewHolder.avatarIv, anchors.get(i));
        } else {
            viewHolder.avatarIv.setImageResource(R.drawable.avatar_default);
        }

        // Same emotion-case test as togglePlay. Example: an anchor with 4 samples renders as 4种情绪.
        if ("9".equals(displayMode) || ("99".equals(displayMode)&&(type.contains(",9") || type.contains("9,")))) {
            viewHolder.emotionCountTv.setVisibility(View.VISIBLE);
            viewHolder.emotionCountTv.setText(String.format("%d种情绪", anchors.get(i).getDetail().getSample().size()));
        } else {
            viewHolder.emotionCountTv.setVisibility(View.GONE);
        }

        // Collection state comes from the database on every bind, so requestCollect only needs
        // notifyDataSetChanged to update the label.
        if (AnchorCollectionDao.getInstance().exists(anchorDetail.getAnchor().getId(), anchorDetail.getAnchor().getName())) {
            viewHolder.collectionIv.setImageResource(R.mipmap.anchor_collectioned);
            viewHolder.collectionTv.setText("已收藏");
        } else {
            viewHolder.collectionIv.setImageResource(R.mipmap.anchor_collection);
            viewHolder.collectionTv.setText("收藏");
        }


        // Sets the visibility of all three areas on every bind, so a recycled row never keeps
        // another layout.
        viewHolder.emotionList.setVisibility(View.GONE);
        viewHolder.rootLayout.setVisibility(View.GONE);
        viewHolder.playLayout.setVisibility(View.VISIBLE);
        // Position tags are read back by togglePlay and requestCollect. They are set again on each
        // bind because rows are recycled.
        viewHolder.playLayout.setTag(i);

        viewHolder.playLayout.setOnClickListener(v -> {

            togglePlay(type, v);


        });


        // Clears the stored voice emotion and degree before handing the row to the item listener.
        // Mode "99" with a 9 type is reported as "9", and -1 and the row position fill the two
        // index slots. The listener is called without a null check, so it must be set before rows
        // can be tapped.
        viewHolder.anchorCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                com.my.banana.common.util.AppPreferences.getInstance().setIsVoiceEmotion(false);
                com.my.banana.common.util.AppPreferences.getInstance().setVoiceEmotion("");
                com.my.banana.common.util.AppPreferences.getInstance().setVoiceDegree("");

                String curMode = displayMode;

                if ("99".equals(displayMode) && (type.contains(",9") || type.contains("9,"))) {
                    curMode = "9";
                }

                itemActionListener.onItemAction(-1, i, curMode);
            }
        });

        viewHolder.collectionLayout.setTag(i);
        viewHolder.collectionLayout.setOnClickListener(v -> {
            requestCollect(v);
        });

        return convertView;
    }

    @Override
    public void onCompletion2() {
        // Resets the label and icon when the sample ends. The progress wheel is left as it was.
        playing = false;
        if (playingView != null) {
            playingView.findViewById(R.id.play_iv).setVisibility(View.VISIBLE);
            ((TextView) playingView.findViewById(R.id.play_tv)).setText("播放");
            ((ImageView) playingView.findViewById(R.id.play_iv)).setBackgroundResource(R.drawable.anchor_pause);
        }
    }


    public interface PlayStopListener {
        void onStopped();
    }

    private AnchorAdapter2.PlayStopListener stopListener;

    @Override
    public void onPrepared() {
        // Playback is ready: the wheel gives way to the icon, and the label switches to 暂停 with
        // the playing drawable.
        if (playingView != null) {
            playingView.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
            playingView.findViewById(R.id.play_iv).setVisibility(View.VISIBLE);
            ((TextView) playingView.findViewById(R.id.play_tv)).setText("暂停");
            ((ImageView) playingView.findViewById(R.id.play_iv)).setBackgroundResource(R.drawable.anchor_play);
        }
    }

    @Override
    public void onStart() {
        // 开始播放，更新 playing 状态
        playing = true;
        if (playingView != null) {
            // 显示进度轮，隐藏播放图标
            playingView.findViewById(R.id.progress_wheel).setVisibility(View.VISIBLE);
            // The wheel stays visible until onPrepared swaps the icon back in.
            playingView.findViewById(R.id.play_iv).setVisibility(View.GONE);
        }

        if (stopListener != null) {
            stopListener.onStopped();
        }
    }

    /**
     * Only clears the flag. Row views are not reset here, unlike in stopPlayback and
     * onCompletion2.
     */
    @Override
    public void onStop() {
        // 停止播放，更新 playing 状态
        playing = false;
    }

    private static class ViewHolder {
        TextView nameTv;
        TextView descTv;
        TextView playTv;
        TextView collectionTv;
        TextView emotionCountTv;
        LinearLayout rootLayout;
        ImageView avatarIv;
        ImageView newIv;
        ImageView recommendIv;
        ImageView playIv;
        ImageView collectionIv;
        RecyclerView emotionList;
        RelativeLayout playLayout;
        RelativeLayout collectionLayout;
        SCardView anchorCard;
    }


    /**
     * Replaces the list without rebinding, so call notifyDataSetChanged afterwards to redraw. The
     * index becomes currentIndex, which getView compares with previousPosition.
     */
    public void setAnchors(List<Anchor> anchors, int index) {
        this.anchors = anchors;
        currentIndex = index;
    }


    public List<Anchor> getAnchors() {
        return anchors;
    }

    /**
     * The mode string is tested against "9" and "99" in getView and togglePlay. Set it before
     * binding so rows pick the right audio and emotion count.
     */
    public void setMode(String mode) {
        this.displayMode = mode;
    }


    /**
     * Receives card taps from getView, which passes -1 and the row position as the two ints.
     */
    public interface ItemActionListener {
        void onItemAction(int lastIndex, int playingIndex, String displayMode);
    }
    /**
     * Called from requestCollect after a save, with lastIndex, playingIndex and displayMode as
     * they stand at that moment.
     */
    public interface PlayRequestListener {
        void onPlayRequest(int lastIndex, int playingIndex, String displayMode);
    }
    public void setItemActionListener(AnchorAdapter2.ItemActionListener listener) {
        this.itemActionListener = listener;
    }
    public void setPlayRequestListener(AnchorAdapter2.PlayRequestListener listener) {
        this.playRequestListener = listener;
    }



    /**
     * Acts only when isPlaying returns true. It then stops the player and returns the play area to
     * its idle label and icon.
     */
    public void stopPlayback() {
        if (player.isPlaying()) {
            player.stop();
            if (playingView != null) {
                // 重置按钮状态
                playingView.findViewById(R.id.play_iv).setVisibility(View.VISIBLE);
                ((TextView) playingView.findViewById(R.id.play_tv)).setText("播放");
                ((ImageView) playingView.findViewById(R.id.play_iv)).setBackgroundResource(R.drawable.anchor_pause);
            }
        }
    }

}
