/*
 * Plays one synthesized text-to-speech work and lets the user export, share, loop or re-edit it.
 * In initView the audio file's name decides the engine: raw PCM goes through PcmPlayer, anything
 * else through the shared AliyunPlayerManager, and the isPcm flag then routes every later call. A
 * main-thread Handler drives the screen with play/pause icon switches, progress and lyric ticks
 * that re-post themselves every 100 ms, and deferred export and share actions, and stopping
 * playback removes those pending messages. Lyrics come from a local .lrc file or are downloaded,
 * and purchase and VIP state on ttsData gates export and loop mode. Leaving through "done" or back
 * deletes the temporary mp3 files, posts RxBus refresh events and reopens HomeActivity.
 */
package com.my.banana.ui.play;

import com.my.banana.common.util.DurationFormatter;
import com.my.banana.common.util.ToastUtil;
import com.my.banana.common.util.PrefsHelper;
import com.my.banana.common.util.NameGenerator;
import com.my.banana.common.util.CacheStore;
import com.my.banana.common.util.ErrorReporter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dmcbig.mediapicker.utils.ScreenUtils;
import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.aliyunplayer.AliyunPlayerManager;
import com.my.banana.bl.bizinterface.OrderApi2;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.TtsDataDao;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.bl.exportshare.BaseShareExportVoiceDataManage;
import com.my.banana.bl.exportshare.ExportShareManager;
import com.my.banana.bl.exportshare.VoiceExportManager;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.bl.tts.Anchor;
import com.my.banana.bl.tts.AnchorManager;
import com.my.banana.Analytics;
import com.my.banana.login.callback.CodeListener;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.common.session.TtsSession;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.GlideImageLoader2;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.PlayModePopup;
import com.my.banana.dialog.DialogHelper;
import com.my.banana.dialog.Mp3ExportDialog;
import com.my.banana.asr.AppViewUtil;
import com.my.banana.ui.exportshare.ExportActivity;
import com.my.banana.ui.main.HomeActivity;
import com.my.banana.ui.tts.TTsSettingsActivity2;
import com.my.banana.ui.usercenter.ChargeActivity;
import com.my.player.PlaybackListener;
import com.my.player.PcmPlayer;
import com.my.player.source.PcmStream;
import com.my.utils.strings.StringUtil;
import com.my.widget.RoundImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.wcy.lrcview.LrcView;


public class MusicPlayerActivity2 extends BaseActivity implements PlaybackListener {
    @BindView(R.id.m_back_iv)
    ImageView mBackIv;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_right_tv)
    TextView mRightTv;
    @BindView(R.id.m_anchor_iv)
    RoundImageView mAnchorIv;
    @BindView(R.id.m_anchor_name_tv)
    TextView mAnchorNameTv;
    @BindView(R.id.m_length_tv)
    TextView mLengthTv;
    @BindView(R.id.m_lrc_view)
    LrcView mLrcView;
    @BindView(R.id.m_seekbar)
    SeekBar seekbar;
    @BindView(R.id.m_play_btn)
    ImageView mPlayBtn;
    @BindView(R.id.m_played_dur_tv)
    TextView playedDur;
    @BindView(R.id.m_total_dur_tv)
    TextView totalDur;
    @BindView(R.id.loop_play_tv)
    TextView loop_play_tv;

    /**
     * The work being played, read from the "tts_data" extra. It is replaced when a purchase dialog
     * or an edit result hands back a new TTSData, and is saved through TtsDataDao when it changes.
     */
    private TTSData ttsData;
    private PcmPlayer pcmPlayer;
    /**
     * Set once the user has picked a line in the lyric view to jump to.
     */
    private boolean lrcTouched;
    /**
     * File handed to the player. For PCM it is the mixed PCM file when that file exists, otherwise
     * the raw one; for mp3 it is the shared mix mp3 path.
     */
    private String audioPath = null;
    /**
     * Total length in milliseconds. It is the upper bound for the seek bar in mp3 mode and the
     * point past which lyric ticks stop re-posting.
     */
    private int durationMs;
    /**
     * Last playback position pushed to the lyric view, in the same millisecond units as
     * durationMs.
     */
    int currentPosition;
    /**
     * True only while a seek-bar drag has paused or stopped playback, so that releasing the thumb
     * restarts from the new position.
     */
    private boolean isSeeking = false;
    boolean destroyed = false;
    /**
     * Set in onPrepared and cleared on completion or when the play button stops mp3 playback, so
     * it doubles as the "is playing" flag for the mp3 engine.
     */
    boolean mp3Prepared = false;
    boolean isPcm = false;
    /**
     * When true, re-edit and the loop-mode purchase check skip all price and VIP checks.
     */
    boolean skipVipCheck = false;

    int loopMode = 0;//0 means play once, 2 means loop
    /**
     * Icon state that refreshLoopIcon reads: 1 shows single play and forces loopMode to 0; 0 shows
     * loop play and forces loopMode to 2.
     */
    private int loopState = 1;

    // 1: pause icon, 2: play icon, 3: progress tick, 4: lyric tick, 5: reload lyrics, 6: open export, 7: share to cloud
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every case runs on the main thread, so each one may touch views directly.
            switch (msg.what) {
                case 1:
                    mPlayBtn.setImageResource(R.drawable.btn_pause_black);
                    break;
                case 2:
                    mPlayBtn.setImageResource(R.drawable.btn_play_black);
                    break;
                case 3:
                    // Called on every progress tick, before the seek bar and elapsed time are read
                    // from whichever engine is active.
                    isMicrophoneBusy();
                    if (isPcm) {
                        seekbar.setProgress(pcmPlayer.getCurrentPosition());
                        playedDur.setText(DurationFormatter.format(pcmPlayer.getCurrentPosition()));
                    } else {
                        seekbar.setProgress(AliyunPlayerManager.getInstance().getCurrentPosition());
                        playedDur.setText(DurationFormatter.format(AliyunPlayerManager.getInstance().getCurrentPosition()));
                    }
                    // The progress tick keeps re-posting itself every 100 ms until some path calls
                    // removeMessages(3), such as stopPlayback, onPlaybackStopped, onPlaybackReset
                    // or mp3 completion.
                    messageHandler.sendEmptyMessageDelayed(3, 100);
                    break;
                case 4:
                    // The lyric tick re-posts itself inside updateLrcPosition.
                    updateLrcPosition();
                    break;
                case 5:
                    // Reloading before the update lets a lyric file that has just been downloaded
                    // replace the empty view, and then restarts the lyric ticks.
                    loadLrc();
                    updateLrcPosition();
                    break;
                case 6:
                    TTSData ttsData = (TTSData) msg.obj;
                    // arg1 is 1 only when the order call returned "2". That marks the work
                    // purchased and saves it before the export screen opens.
                    if (msg.arg1 == 1) {
                        ttsData.mp3Purchased = true;
                        TtsDataDao.getInstance(MusicPlayerActivity2.this).save(ttsData);
                    }
                    ExportActivity.launch(MusicPlayerActivity2.this, "tts", ttsData);
                    break;
                case 7:
                    shareToCloud();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player2);
        ButterKnife.bind(this);
        // All setup, including the early exit when no work was passed in, happens in initView.
        initView();
    }

    private void initView() {
        ttsData = (TTSData) getIntent().getSerializableExtra("tts_data");
        mRightTv.setVisibility(View.VISIBLE);
        // The back arrow shares onBackPressed, so it also goes through saveAndFinish.
        mBackIv.setOnClickListener(this::onBackClicked);
        if (ttsData != null) {
            mTitleTv.setText(ttsData.title);
            AppViewUtil.setLeftDrawable(this, mTitleTv,
                    R.mipmap.ic_edit, ScreenUtils.dp2px(this, 17.0F),
                    ScreenUtils.dp2px(this, 19.0F));
            mTitleTv.setOnClickListener(this::showTitleEditor);
        } else {
            mTitleTv.setText("作品试听");
        }

        mRightTv.setText("完成");

        applyImmersionBar(findViewById(R.id.title_layout));
        // Registered before the null check. When the activity finishes right away, onDestroy still
        // runs the matching unregister.
        RxBus.get().register(this);
        if (ttsData == null) {
            ToastUtil.show(this, "合成异常_请重新合成");
            finish();
            return;
        }

        // The engine is chosen once, here. A name such as "a.pcm" selects PcmPlayer, and every
        // later branch tests isPcm rather than the file name.
        if (ttsData.rawPcmFileName.endsWith("pcm")) {
            isPcm = true;
            pcmPlayer = new PcmPlayer();
            pcmPlayer.init(this);
            durationMs = (int) ttsData.duration;
            // The mixed PCM file, which presumably carries background music, is preferred when it
            // is named and present on disk. Otherwise the raw PCM file plays.
            audioPath = StringUtil.isNotEmpty(ttsData.mixPcmFileName) && FileUtil.isExistingFile(ttsData.mixPcmFileName) ? ttsData.mixPcmFileName : ttsData.rawPcmFileName;
        } else {
            isPcm = false;
            audioPath = StoragePaths.getMixMp3Path();
            // The metadata duration is turned into a String and parsed back to int. It becomes the
            // seek-bar maximum when mp3 playback starts.
            durationMs = Integer.parseInt(AliyunPlayerManager.getInstance().getMetadataDuration(audioPath) + "");
        }
        // Repairs names that end in "mp3" without the dot. For example "voicemp3" loses its last
        // three characters and becomes "voice.mp3", while "voice.mp3" is left as it is.
        if (!StringUtil.isEmpty(ttsData.mp3worksName) && !ttsData.mp3worksName.endsWith(".mp3") && ttsData.mp3worksName.endsWith("mp3")) {
            ttsData.mp3worksName = ttsData.mp3worksName.substring(0, ttsData.mp3worksName.length() - 3) + ".mp3";
        }
        TtsDataDao.getInstance(this).save(ttsData);
        totalDur.setText(DurationFormatter.format(durationMs));
        playedDur.setText("00:00");
        // voiceName can hold several anchors separated by ";", and only the first one is looked
        // up. For "a;b" the lookup uses "a".
        Anchor anchor = AnchorManager.instance().getAnchorByName(ttsData.voiceName.split(";")[0]);
        if (anchor != null) {
            AppViewUtil.loadAnchorAvatar(this, mAnchorIv, anchor);
            mAnchorNameTv.setText(anchor.getDetail().getAnchor().getName());
            mLengthTv.setText(ttsData.text.length() + "字");
        } else {
            String photoUrl = UserInfo.getInstance().photo;
            GlideImageLoader2 loader = GlideImageLoader2.with(this);
            loader.withPlaceholderAndError(R.drawable.avatar_default, R.drawable.avatar_default);
            loader.load(photoUrl);
            loader.into(mAnchorIv);
        }

        // Makes this work the session's current TTS so other screens can see which work is open.
        TtsSession.getInstance(this).setCurrentTts(ttsData);
        loadLrc();
        mLrcView.setOnPlayClickListener(new LrcView.OnPlayClickListener() {
            @Override
            public boolean onPlayClick(long time) {
                // Tapping a lyric line restarts playback from that line's time. At time 0 the
                // lyrics are reloaded first.
                lrcTouched = true;
                currentPosition = (int) time;
                if (currentPosition == 0) {
                    loadLrc();
                }
                if (isPcm) {
                    // PcmPlayer is stopped and handed a fresh stream that starts at the chosen
                    // position, rather than being sought within the current stream.
                    pcmPlayer.stop();
                    try {
                        PcmStream ps = new PcmStream(audioPath, 16000, 1, 16);
                        ps.setStartPosition(currentPosition);
                        pcmPlayer.play(ps);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // In mp3 mode the shared player is released and re-prepared, and onPrepared
                    // seeks to the position.
                    stopPlayback();
                    playMp3From(currentPosition);
                }
                return true;
            }
        });
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback is halted only if it was running, and isSeeking records that so
                // onStopTrackingTouch resumes only in that case.
                if (isPcm) {
                    if (pcmPlayer.isPlaying()) {
                        isSeeking = true;
                        pcmPlayer.pause();
                    } else {
                        isSeeking = false;
                    }
                } else {
                    // The mp3 engine counts as running whenever the shared player has not been
                    // released.
                    if (!AliyunPlayerManager.getInstance().isReleased()) {
                        isSeeking = true;
                        stopPlayback();
                    } else {
                        isSeeking = false;
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isSeeking) {
                    if (isPcm) {
                        PcmStream ps = new PcmStream(audioPath, 16000, 1, 16);
                        // The seek-bar progress is used directly as the start position, so the
                        // bar's units match the player's position units.
                        ps.setStartPosition(seekbar.getProgress());
                        pcmPlayer.play(ps);
                    } else {
                        playMp3From(seekbar.getProgress());
                    }
                }
                isSeeking = false;
            }
        });

    }

    private void showTitleEditor(View v) {
        // The dialog handles storing the new title, and this screen only updates the visible text.
        DialogHelper.showSaveAudioDialog(this, ttsData, new DialogHelper.SaveCallback() {
            @Override
            public void onTitleSaved(String newTitle) {
                mTitleTv.setText(newTitle);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Puts the work in the "tts_data" extra that initView reads. Any failure to start is caught
     * and printed.
     */
    public static void start(Activity activity, TTSData ttsData) {
        try {
            Intent intent = new Intent(activity, MusicPlayerActivity2.class);
            intent.putExtra("tts_data", ttsData);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void purchaseTts() {
        // The order call's result code decides the export path: "2" marks the work purchased
        // (message 6 with arg1 = 1), any other code opens export without changing it. A failed
        // order does nothing.
        new OrderApi2(this).requestOrder(ttsData.orderId, new LoginListener() {
            @Override
            public void onSuccess(String seq) {
                Message msg = new Message();
                msg.obj = ttsData;
                msg.what = 6;
                if (seq.equals("2")) {
                    msg.arg1 = 1;
                } else {
                    msg.arg1 = 0;
                }
                // Sent through the Handler so the export screen opens on the main thread.
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onFailed(String error) {
            }
        });
    }

    @OnClick({R.id.m_play_btn, R.id.mp3_download_tv, R.id.mp4_download_tv, R.id.link_download_tv, R.id.share_tv, R.id.loop_play_tv, R.id.re_edit_tv, R.id.m_right_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_right_tv:
                saveAndFinish();
                break;
            case R.id.re_edit_tv:
                editTts();
                break;
            case R.id.m_play_btn:
                // In PCM mode the button toggles: a playing player is paused and the method
                // returns. Otherwise playback restarts from the seek bar's position with a new
                // stream.
                if (isPcm) {
                    if (pcmPlayer == null) {
                        pcmPlayer = new PcmPlayer();
                        pcmPlayer.init(this);
                    }
                    if (pcmPlayer.isPlaying()) {
                        pcmPlayer.pause();
                        return;
                    }
                    // The source file is picked again on every start, so a mixed file that appears
                    // after initView is used. If a mixed name passes the existence check but the
                    // file is gone, audioPath keeps its old value.
                    if (StringUtil.isNotEmpty(ttsData.mixPcmFileName) && FileUtil.isExistingFile(ttsData.mixPcmFileName)) {
                        File file = new File(ttsData.mixPcmFileName);
                        if (file.exists()) {
                            audioPath = ttsData.mixPcmFileName;
                        }
                    } else {
                        audioPath = ttsData.rawPcmFileName;
                    }
                    try {
                        PcmStream ps = new PcmStream(audioPath, 16000, 1, 16);
                        ps.setStartPosition(seekbar.getProgress());
                        pcmPlayer.play(ps);
                        seekbar.setMax((int) ttsData.duration);
                    } catch (Exception e) {
                        Toast.makeText(this, "播放错误", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // In mp3 mode there is no pause. A second press stops and releases the player,
                    // and the next press prepares again from the seek bar's position.
                    if (mp3Prepared) {
                        mp3Prepared = false;
                        stopPlayback();
                    } else {
                        playMp3From(seekbar.getProgress());
                        seekbar.setMax(durationMs);
                    }
                }
                break;
            case R.id.mp3_download_tv:
                // Export types: 0 opens the mp3 export screen, 1 the mp4 export screen, and 2
                // uploads the file and copies a link.
                exportFile(0);
                break;
            case R.id.mp4_download_tv:
                exportFile(1);
                break;
            case R.id.link_download_tv:
                exportFile(2);
                break;
            case R.id.share_tv:
                // Sharing is queued through the Handler instead of being called here.
                messageHandler.sendEmptyMessage(7);
                break;
            case R.id.loop_play_tv:
                // The popup opens on the current loopMode. Choosing 2 goes through the VIP check
                // with target loopState 0 (loopMode changes only once it passes), choosing 0
                // resets the icon, and choosing 1 only stores loopMode.
                PlayModePopup popup = new PlayModePopup(this, 1);
                switch (loopMode) {
                    case 0:
                        popup.setMode(0);
                        break;
                    case 1:
                        popup.setMode(1);
                        break;
                    case 2:
                        popup.setMode(2);
                        break;
                }
                popup.setListener(new CodeListener() {
                    @Override
                    public void onCode(int code) {
                        if (code != 2) loopMode = code;
                        if (code == 0) {
                            loopState = 1;
                            refreshLoopIcon();
                        } else if (code == 2) {
                            checkVipPermission(0);
                        }
                    }
                });
                popup.showAsDropDown(loop_play_tv, 0, -ScreenUtils.dp2px(this, 120.0F));
                break;
        }
    }

    private void refreshLoopIcon() {
        // 26 dp is used as both the width and the height of the top icon.
        int locationX = ScreenUtils.dp2px(this, 26.0F);
        switch (loopState) {
            case 0:
                // Each case rewrites loopState and loopMode together, so the two fields always
                // agree once this method has run.
                loopState = 0;
                loopMode = 2;
                AppViewUtil.setTopDrawable(this, loop_play_tv, R.mipmap.icon_choice_loop, locationX, locationX);
                loop_play_tv.setText("循环播放");
                break;
            case 1:
                loopState = 1;
                loopMode = 0;
                AppViewUtil.setTopDrawable(this, loop_play_tv, R.mipmap.icon_choice_single, locationX, locationX);
                loop_play_tv.setText("单曲播放");
                break;
        }
    }


    private void shareToCloud() {
        ExportShareManager.getInstance(this).shareVoice(ttsData, "cloud", this);
    }

    private void updateLrcPosition() {
        // Reads the position from the active engine, pushes it to the lyric view, and schedules
        // the next tick only while the position is at or below durationMs.
        if (isPcm) {
            currentPosition = pcmPlayer.getCurrentPosition();
        } else {
            currentPosition = AliyunPlayerManager.getInstance().getCurrentPosition();
        }
        mLrcView.updateTime(currentPosition);
        if (currentPosition <= durationMs) {
            messageHandler.sendEmptyMessageDelayed(4, 100);
        }

    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void loadLrc() {
        if (mLrcView != null) {
            try {
                // With no stored lyric path, the lyrics are looked for in the samples directory as
                // "<samples dir><ID>lrc.lrc", which is the same name downloadLrc writes to. When
                // that file is missing, the lyrics are downloaded.
                if (StringUtil.isEmpty(ttsData.lrcFileName)) {
                    String localFileName = String.format("%s%slrc.lrc", StoragePaths.getSamplesDir(), ttsData.ID);
                    if (new File(localFileName).exists()) {
                        mLrcView.loadLrc(new File(localFileName));
                    } else {
                        downloadLrc(ttsData);
                    }
                } else {
                    mLrcView.loadLrc(new File(ttsData.lrcFileName));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void stopPlayback() {
        // Pending icon changes are cleared before the play icon is posted, so a queued pause icon
        // cannot arrive after it. Progress and lyric ticks are cancelled before the player is
        // released.
        messageHandler.removeMessages(1);
        messageHandler.removeMessages(2);
        messageHandler.sendEmptyMessage(2);
        messageHandler.removeMessages(4);
        messageHandler.removeMessages(3);
        AliyunPlayerManager.getInstance().release();
    }


    private void exportFile(int type) {
        // Every export type needs the storage permission. Without it the user only sees an
        // explanation dialog.
        if (!AppUtils.hasStoragePermission(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            DialogHelper.showOkDialog(this, String.format("此功能需要将合成作品存储到存储卡，您已经禁用了存储卡权限，如需使用此功能，请在\"手机设置\"->\"应用\"->\"权限管理\"里面找到%s应用，打开存储卡使用权限！", getString(R.string.app_name)));
            return;
        }
        // A paid work that has not been bought goes through the order flow first. A successful
        // order opens export through Handler message 6.
        if (ttsData.isCash && !ttsData.mp3Purchased) {
            purchaseTts();
            return;
        }
        if (type != 2) {
            ExportActivity.launchWithTitle(this, "tts", type, ttsData, false);
            return;
        }

        ErrorReporter.report(new Gson().toJson(ttsData));
        // The link export needs a PCM file on disk, except for works whose type is 5.
        if (FileUtil.isExistingFile(ttsData.rawPcmFileName) || FileUtil.isExistingFile(ttsData.mixPcmFileName) || ttsData.type == 5) {
            VoiceExportManager manager = VoiceExportManager.getInstance(this);
            manager.setTtsData(ttsData);
            manager.exportWithCoinCheck(this, "tts", BaseShareExportVoiceDataManage.ExportType.ExportToUStorage, new VoiceExportManager.ExportCallback() {
                @Override
                public void onDataReady(TTSData ttsData) {
                    // Fires before the upload finishes. It records the voice and posts a refresh
                    // so lists can update.
                    Analytics.recordVoice(ttsData.voiceId, ttsData.voiceName);
                    ErrorReporter.report(new Gson().toJson(ttsData));
                    RxBus.get().post("refresh", new RefreshEvent("export"));
                }

                @Override
                public void onFinished(boolean success) {
                    ErrorReporter.report(new Gson().toJson(MusicPlayerActivity2.this.ttsData));
                    if (success) {
                        Analytics.recordVoice(MusicPlayerActivity2.this.ttsData.voiceId, MusicPlayerActivity2.this.ttsData.voiceName);
                        RxBus.get().post("refresh", new RefreshEvent("export"));
                        // The upload is done here, so the OSS mp3 URL is set; shareUrl is the
                        // fallback.
                        if (!StringUtil.isEmpty(MusicPlayerActivity2.this.ttsData.ossMp3Url)) {
                            AppViewUtil.copyToClipboard(MusicPlayerActivity2.this.ttsData.ossMp3Url);
                        } else {
                            AppViewUtil.copyToClipboard(MusicPlayerActivity2.this.ttsData.shareUrl);
                        }
                        toast("复制成功");
                    }
                }
            });
            return;
        }
        DialogHelper.showTipDialog(this, null, getResources().getString(R.string.file_not_exist));
    }

    private void playMp3From(final int startTime) {
        // Prepares audioPath from the start each time, and startTime is applied only once the
        // player reports it is prepared.
        AliyunPlayerManager.getInstance().play(audioPath, new AliyunPlayerManager.PlayerCallback() {
            @Override
            public boolean onCompletion() {
                // On completion the UI is reset only if the activity is still alive. The player is
                // always released, and in loop mode (loopMode 2) playback starts again at 0.
                mp3Prepared = false;
                if (!destroyed) {
                    messageHandler.sendEmptyMessage(2);
                    messageHandler.removeMessages(3);
                    messageHandler.removeMessages(4);
                    seekbar.setProgress(0);
                    currentPosition = 0;
                    playedDur.setText("00:00");
                }
                AliyunPlayerManager.getInstance().release();
                if (loopMode == 2) {
                    playMp3From(0);
                }
                return true;
            }

            @Override
            public void onPrepared() {
                mp3Prepared = true;
                // Seeking and resuming happen only after preparation, because the player cannot
                // seek before then.
                AliyunPlayerManager.getInstance().seekAndResume(startTime);
                if (mLrcView != null) {
                    mLrcView.updateTime(currentPosition);
                    messageHandler.sendEmptyMessageDelayed(4, 100);
                }
                // Any pending progress tick is removed before a new one is started, so only one
                // 100 ms chain runs.
                messageHandler.removeMessages(3);
                messageHandler.sendEmptyMessage(1);
                messageHandler.sendEmptyMessageDelayed(3, 100);
            }
        });
    }

    private void downloadLrc(TTSData data) {
        // Without a remote lyric URL there is nothing to download, and the lyric view stays empty.
        if (StringUtil.isEmpty(data.ossLrcUrl)) {
            return;
        }

        String localFileName = String.format("%s%slrc.lrc", StoragePaths.getSamplesDir(), data.ID);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(data.ossLrcUrl, localFileName, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // The downloaded lyrics, with their time tags replaced, become the work's text and
                // length. Setting lrcFileName makes the next loadLrc read the file directly.
                try (FileInputStream is = new FileInputStream(localFileName)) {
                    String text = readTextFromStream(is);
                    data.text = text;
                    data.textLength = text.length();
                    data.lrcFileName = localFileName;
                    // The 300 ms delay is followed by message 5, which reloads the lyrics and
                    // restarts the lyric ticks.
                    messageHandler.sendEmptyMessageDelayed(5, 300);
                    CacheStore.getInstance(MusicPlayerActivity2.this).put("cache_lrc_key_" + data.ID, text);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    private void saveAndFinish() {
        // PCM playback is only paused here, while the mp3 player is released because it is a
        // shared instance.
        if (isPcm) {
            if (pcmPlayer != null && pcmPlayer.isPlaying()) {
                pcmPlayer.pause();
            }
        } else {
            AliyunPlayerManager.getInstance().release();
        }

        // All pending icon changes and ticks are dropped before the screen goes away, so none of
        // them runs against finished views.
        messageHandler.removeCallbacksAndMessages(null);
        setResult(Activity.RESULT_OK);
        // These temporary mp3 files are deleted again in onDestroy, and deleting a file that is
        // already gone is allowed.
        FileUtil.deleteIfExists(StoragePaths.getMixMp3Path());
        FileUtil.deleteIfExists(StoragePaths.getCombineMp3Path());
        FileUtil.deleteIfExists(StoragePaths.getContentMp3Path());
        // Tells listeners to switch the home screen to tab 1 and the works list to tab 0, and the
        // intent extra opens HomeActivity on index 1.
        RefreshEvent homeEvent = new RefreshEvent("home_index");
        homeEvent.index = 1;
        RxBus.get().post("refresh", homeEvent);
        RefreshEvent workEvent = new RefreshEvent("work_index");
        workEvent.index = 0;
        RxBus.get().post("refresh", workEvent);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("index", 1);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does the same as "done": it stops playback, cleans up and returns home.
        saveAndFinish();
    }

    /**
     * Request code that onActivityResult compares against.
     */
    int editRequestCode = 1000;

    private void editTts() {
        // Works with empty text go back to the settings screen. Works with text and a single
        // anchor reopen the home input. The activity finishes in every case.
        if (skipVipCheck) {
            openAnchorHome();
        } else {
            if (StringUtil.isEmpty(ttsData.text)) {
                TTsSettingsActivity2.start(MusicPlayerActivity2.this, ttsData);
            } else {
                String[] values = ttsData.voiceName.split(";");
                if (values.length == 1) {
                    openAnchorHome();
                }
            }
        }
        finish();
    }

    /**
     * Posts the home and tts tab index 2 and copies the first anchor's settings and the background
     * music name into AppPreferences. The trimmed text is saved under "cache", and also put on the
     * clipboard when the clipboard setting allows it.
     */
    private void openAnchorHome() {
        RefreshEvent homeEvent = new RefreshEvent("home_index");
        homeEvent.index = 2;
        RxBus.get().post("refresh", homeEvent);
        RefreshEvent ttsEvent = new RefreshEvent("tts_index");
        ttsEvent.index = 2;
        RxBus.get().post("refresh", ttsEvent);
        Intent intent = new Intent(this, HomeActivity.class);
        // The trimmed text is what both the clipboard and the "cache" entry receive.
        String text = ttsData.text.trim();
        Anchor anchor = AnchorManager.instance().getAnchorByName(ttsData.voiceName.split(";")[0]);
        // The anchor preferences are left unchanged when the first voice name matches no anchor.
        if (anchor != null) {
            AppPreferences.getInstance().setVoicePersonId(anchor.getDetail().getAnchor().getId());
            AppPreferences.getInstance().setVoicePersonName(anchor.getDetail().getAnchor().getName());
            AppPreferences.getInstance().setIsSVipVoicePerson(anchor.getDetail().getAnchor().getIssvip());
            AppPreferences.getInstance().setIsSrt(anchor.getDetail().getAnchor().getIssrt());
        }
        AppPreferences.getInstance().setBackgroundMusicName(ttsData.bgMusicName);
        if (AppPreferences.getInstance().isClipboardEnable()) {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(text);
        }
        PrefsHelper.put(this, "cache", text);
        RxBus.get().post("refresh", new RefreshEvent("anchor"));
        RxBus.get().post("refresh", new RefreshEvent("txtInput"));
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit request's result replaces ttsData, and a null data intent leaves it as it
        // was.
        if (data != null) {
            if (requestCode == editRequestCode) {
                ttsData = (TTSData) data.getSerializableExtra("data");
                if (!ttsData.isVip) {
                    boolean mp3Purchased = ttsData.mp3Purchased;
                }
            }
        }
    }

    /**
     * Reads the stream line by line with the platform's default charset. Each line goes through
     * stripTimeTags, so the result is the lyric text without timestamps.
     */
    public String readTextFromStream(InputStream is) throws IOException {
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            stripTimeTags(line, sb);
        }
        return sb.toString();
    }

    @Subscribe(thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag("refresh")
            })
    public void onRefresh(RefreshEvent event) {
        // "pay_export_success" marks the work purchased so the next export skips the order check.
        // "share_cloud" comes once the share's uploads are done, and opens the share sheet.
        if (event.action.equals("pay_export_success")) {
            ttsData.mp3Purchased = true;
        } else if (event.action.equals("share_cloud")) {
            ExportShareManager.getInstance(this).shareVoiceData(event.getTtsData(), this);
        }
    }

    /**
     * 匹配每行歌词前面的时间标签
     */
    public void stripTimeTags(String line, StringBuilder sb) {
        // Matches tags written as [mm:ss.xx]. For example "[00:12.34]Hello" becomes " Hello".
        String lowerCase = "\\[(\\d{2}:\\d{2}\\.\\d{2})\\]";
        Pattern grapCasePattern = Pattern.compile(lowerCase);
        Matcher matcher = grapCasePattern.matcher(line);
        // replaceAll changes every tag in the line at once, so a tagged line is appended a single
        // time. Lines without any tag add nothing, and appended lines are joined with no
        // separator.
        while (matcher.find()) {
            // 用空格替换时间标签
            line = matcher.replaceAll(" ");
            sb.append(line);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set first, so that player callbacks arriving later skip their view updates.
        destroyed = true;
        RxBus.get().unregister(this);
        messageHandler.removeCallbacksAndMessages(null);
        if (isPcm) {
            if (pcmPlayer != null) {
                pcmPlayer.release();
            }
        } else {
            // In mp3 mode audioPath is the shared mix mp3 path, so that file is removed here.
            // Releasing the shared player ends any callbacks.
            if (audioPath != null) {
                new File(audioPath).delete();
            }
            AliyunPlayerManager.getInstance().release();
        }


        FileUtil.deleteIfExists(StoragePaths.getMixMp3Path());
        FileUtil.deleteIfExists(StoragePaths.getCombineMp3Path());
        FileUtil.deleteIfExists(StoragePaths.getContentMp3Path());
    }

    @Override
    protected boolean isAudioMonitorEnabled() {
        // Opts this screen in to the audio monitoring that BaseActivity provides.
        return true;
    }

    @Override
    public void onPlaybackReset() {
        // Sent by PcmPlayer when playback resets. It shows the play icon, stops the progress tick
        // and returns the UI to 00:00 unless the activity is destroyed.
        if (!destroyed) {
            messageHandler.sendEmptyMessage(2);
            messageHandler.removeMessages(3);
            seekbar.setProgress(0);
            currentPosition = 0;
            playedDur.setText("00:00");
        }
    }

    @Override
    public void onPlaybackStarted() {
        // The PCM counterpart of playMp3From's onPrepared: it syncs the lyrics and restarts a
        // single progress tick chain.
        if (mLrcView != null) {
            mLrcView.updateTime(currentPosition);
            messageHandler.sendEmptyMessageDelayed(4, 100);
        }
        messageHandler.removeMessages(3);
        messageHandler.sendEmptyMessage(1);
        messageHandler.sendEmptyMessageDelayed(3, 100);

    }

    @Override
    public void onPlaybackStopped() {
        // Clears queued icon changes before posting the play icon, then stops the progress tick.
        messageHandler.removeMessages(1);
        messageHandler.removeMessages(2);
        messageHandler.sendEmptyMessage(2);
        messageHandler.removeMessages(3);
    }

    @Override
    public void onPlaybackEnded() {
        // Not handled in this activity
    }

    /**
     * The parameter is the loop state to apply once access is allowed, and it is copied into the
     * field only on success. The first array entry gives the price for the first anchor and the
     * text length, and it stays 0 when no price is known.
     */
    private void checkVipPermission(int loopState) {
        int FuDaiPayMoney = 0;
        int[] array = AnchorManager.instance().getAnchorPriceById(ttsData.voiceName.split(";")[0], ttsData.textLength);
        if (array != null) {
            FuDaiPayMoney = array[0];
        }
        // Guests are allowed through when checks are skipped or the price is 0. Otherwise they get
        // the purchase dialog when cash payment is shown, or a prompt to open VIP.
        if (!UserInfo.getInstance().isLoggedIn()) {
            if (!skipVipCheck) {
                if (FuDaiPayMoney > 0) {
                    if (RemoteConfig.getInstance().isShowPayCash()) {
                        Mp3ExportDialog mp3Dialog = new Mp3ExportDialog(this);
                        mp3Dialog.setData(ttsData);
                        mp3Dialog.setExportType(FuDaiPayMoney);
                        // After a purchase the returned work replaces ttsData and the loop icon is
                        // applied.
                        mp3Dialog.setListener(new Mp3ExportDialog.OnPurchaseListener() {
                            @Override
                            public void onPurchase(TTSData ttsData) {
                                MusicPlayerActivity2.this.ttsData = ttsData;
                                MusicPlayerActivity2.this.loopState = loopState;
                                refreshLoopIcon();
                            }
                        });
                        mp3Dialog.show();
                    } else {
                        AppUtils.showAgreementDialog(this, "开通VIP,即可使用此功能!",
                                "取消", "去开通", new CodeListener() {
                                    @Override
                                    public void onCode(int code) {
                                        // Code 1 is the confirm button, and it opens the charge
                                        // screen on its first tab.
                                        if (code == 1) {
                                            Intent intent = new Intent();
                                            intent.setClass(MusicPlayerActivity2.this, ChargeActivity.class);
                                            intent.putExtra("index", 0);
                                            startActivity(intent);
                                        }
                                    }
                                });
                    }
                } else {
                    this.loopState = loopState;
                    refreshLoopIcon();
                }
            } else {
                this.loopState = loopState;
                refreshLoopIcon();
            }
        } else {
            if (!skipVipCheck) {
                // Signed-in users also pass when the work is VIP or already bought. Only unpaid,
                // non-VIP works with a price above 0 are stopped.
                if (!ttsData.isVip && !ttsData.mp3Purchased) {
                    if (FuDaiPayMoney > 0) {
                        if (RemoteConfig.getInstance().isShowPayCash()) {
                            Mp3ExportDialog mp3Dialog = new Mp3ExportDialog(this);
                            mp3Dialog.setData(ttsData);
                            mp3Dialog.setExportType(FuDaiPayMoney);
                            mp3Dialog.setListener(new Mp3ExportDialog.OnPurchaseListener() {
                                @Override
                                public void onPurchase(TTSData ttsData) {
                                    MusicPlayerActivity2.this.ttsData = ttsData;
                                    MusicPlayerActivity2.this.loopState = loopState;
                                    refreshLoopIcon();
                                }
                            });
                            mp3Dialog.show();
                        } else {

                            AppUtils.showAgreementDialog(this, "开通VIP,即可使用此功能!",
                                    "取消", "去开通", new CodeListener() {
                                        @Override
                                        public void onCode(int code) {
                                            if (code == 1) {
                                                Intent intent = new Intent();
                                                intent.setClass(MusicPlayerActivity2.this, ChargeActivity.class);
                                                intent.putExtra("index", 0);
                                                startActivity(intent);
                                            }
                                        }
                                    });
                        }
                    } else {
                        this.loopState = loopState;
                        refreshLoopIcon();
                    }
                } else {
                    this.loopState = loopState;
                    refreshLoopIcon();
                }
            } else {
                this.loopState = loopState;
                refreshLoopIcon();
            }
        }
    }
}
