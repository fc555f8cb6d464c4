/*
 * Lets the user pick one video, preview it, mark a time range on a waveform cut view, and extract
 * that range's audio to an mp3, which is then converted to PCM and passed to a rename dialog for
 * saving. onCreate wires the views and immediately opens the media picker. The picker result loads
 * the video, and onPrepared sets the full duration as the default range end. Drag callbacks then
 * update startPosition and endPosition, which playback, the tick-driven stop check and the export
 * all read. Export needs a logged-in user and an enabled FeatureSwitch, then runs
 * FfmpegCMD.extractAudio followed by saveExtractedAudio.
 */
package com.my.banana.ui.tools;

import com.my.banana.login.callback.Action;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.ToastUtil;
import com.my.banana.common.util.PrefsHelper;
import com.my.banana.common.util.NameGenerator;
import com.my.banana.common.util.DurationFormatter;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.common.util.StoragePermissionHelper;
import com.my.banana.common.util.TickHandler;
import com.my.banana.FeatureSwitch;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.ffmpeg.FfmpegCMD;
import com.my.banana.bl.tts.VideoManager;
import com.my.banana.dialog.ConfirmDialog2;
import com.my.banana.dialog.DialogHelper;
import com.my.banana.dialog.VipDialog;
import com.my.utils.strings.StringUtil;
import com.my.widget.WaveCutView;

import java.text.DecimalFormat;
import java.util.ArrayList;


/**
 * 音频提取 - 从视频中提取音频
 */
public class AudioExtractActivity extends AudioBaseActivity
        implements WaveCutView.DragListener, TickHandler.TickListener, View.OnClickListener {

    private WaveCutView cutView;
    private TextView tvPosition, tvDuration, tvResult;
    private VideoView videoView;
    private SeekBar seekBar;
    private VideoManager videoManager;
    private ImageView playImage;
    private TickHandler playbackTimer;

    /**
     * Range bounds in milliseconds, the same unit as VideoView durations passed to the cut view;
     * endPosition stays 0 until the video is prepared.
     */
    private int startPosition = 0;
    private int endPosition = 0;
    ArrayList<Media> mediaList;

    /**
     * Uses request code 1000 so the caller can tell this activity's result apart from its other
     * requests.
     */
    public static void startForResult(Activity activity) {
        Intent intent = new Intent(activity, AudioExtractActivity.class);
        activity.startActivityForResult(intent, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_extract);
        setTitleText("音频提取");
        applyImmersionBar(findViewById(R.id.head));

        findViewById(R.id.export).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        videoView = findViewById(R.id.videoView);
        tvDuration = findViewById(R.id.tv_duration);
        // pickMedia only launches the picker or a permission dialog, so it can run before the
        // remaining views are bound; its result arrives in onActivityResult after onCreate has
        // finished and videoManager exists.
        pickMedia();
        cutView = findViewById(R.id.m_cut_view);
        cutView.setDragListener(this);
        playbackTimer = new TickHandler(this);

        tvResult = findViewById(R.id.result_tv);
        // endPosition is still 0 here, so the label starts as "已选0.0秒".
        DecimalFormat df = new DecimalFormat("##0.0");
        String time = df.format(endPosition / 1000.0);
        tvResult.setText("已选" + time + "秒");

        seekBar = findViewById(R.id.seekbar);
        tvPosition = findViewById(R.id.tv_position);

        videoManager = new VideoManager(videoView);
        // pause_white is the idle icon and play_white the playing icon, so completion switches
        // back to the idle one and stops the ticker.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playbackTimer.stop();
                playImage.setImageResource(R.drawable.pause_white);
            }
        });

        playImage = findViewById(R.id.play_img);
        playImage.setOnClickListener(this);

        // Resets endPosition to the full duration so an untouched cut view selects the whole
        // video; startPosition keeps its current value.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                cutView.setTotalDur(videoView.getDuration());
                endPosition = videoView.getDuration();
                tvDuration.setText(DurationFormatter.format(videoView.getDuration()));
            }
        });
        findViewById(R.id.add_media).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the ticker keeps onTick from touching views after the activity is gone.
        playbackTimer.stop();
    }

    @Override
    public void onTick(long curMilli) {
        tvPosition.setText(DurationFormatter.format(videoView.getCurrentPosition()));
        // Progress is a percentage; for example, position 30000 of duration 120000 gives 25.
        seekBar.setProgress((int) (videoView.getCurrentPosition() * 100.0 / videoView.getDuration()));
        // Playback only halts once a tick sees the position past endPosition, so it can run
        // slightly beyond the range end before stopping.
        if (endPosition < videoView.getCurrentPosition()) {
            videoView.pause();
            playbackTimer.stop();
            playImage.setImageResource(R.drawable.pause_white);
        }
    }

    @Override
    public void onCutRangeChanged(int start, int end) {
        DecimalFormat df = new DecimalFormat("##0.0");
        String time = df.format((end - start) / 1000.0);
        tvResult.setText("已选" + time + "秒");
        startPosition = start;
        endPosition = end;
    }

    private void pickMedia() {
        // Without permission, the method returns without opening the picker, so the user must tap
        // add_media again after granting it.
        if (!AppUtils.hasStoragePermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            // "refuse_sdcard" records an earlier refusal: when it is false, the explanatory dialog
            // and the permission request are shown; when it is true, only the rationale is shown.
            boolean request = (boolean) PrefsHelper.get(this, "refuse_sdcard", false);
            if (!request) {
                AppUtils.showSaveStorageDialog(this, new Action() {
                    @Override
                    public void run() {
                        StoragePermissionHelper.requestPermission(
                                AudioExtractActivity.this,
                                Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                                "refuse_sdcard",
                                new Action() {
                                    @Override
                                    public void run() {
                                        MyApplication.getInstance().initSdkAfterPermission();
                                    }
                                });
                    }
                });
            } else {
                AppUtils.showStorageRationale(this, "存储权限");
            }
            return;
        }

        // Clears the refusal flag once permission is held, so a later loss of permission shows the
        // explanatory dialog again.
        PrefsHelper.put(this, "refuse_sdcard", false);
        Intent intent = new Intent();
        intent.setClass(this, PickerActivity.class);
        intent.putExtra("select_mode", 102);
        // Only one item can be chosen, which is why onActivityResult reads index 0.
        intent.putExtra("max_select_count", 1);
        startActivityForResult(intent, 66);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 66 matches the request code used in pickMedia; an empty selection leaves the screen
        // unchanged, and a null intent shows a toast.
        if (requestCode == 66) {
            if (data != null) {
                mediaList = data.getParcelableArrayListExtra("select_result");
                if (mediaList.size() > 0) {
                    filePath = mediaList.get(0).path;
                    // Setting the path starts preparation, which later fires onPrepared to fill in
                    // the duration and the default range end.
                    videoView.setVideoPath(filePath);
                    videoManager.play(filePath);
                    findViewById(R.id.play_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.add_media).setVisibility(View.GONE);
                }
            } else {
                ToastUtil.show(this, "未获取到数据");
            }
        } else if (resultCode == 0) {
            findViewById(R.id.play_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.add_media).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add_media:
                pickMedia();
                break;
            case R.id.export:
                if (StringUtil.isEmpty(filePath)) {
                    showToast("请选择音频文件！");
                    return;
                }
                // The order of checks is fixed: a file must be chosen, then the user must be
                // logged in, then the feature switch must be enabled; each failed check returns
                // early.
                if (UserInfo.getInstance().isLoggedIn()) {
                    if (!FeatureSwitch.getInstance(this).isEnabled()) {
                        // The VIP dialog is shown only when AppUtils.isRapidRepeat(500) does not
                        // report a rapid repeat.
                        if (!AppUtils.isRapidRepeat(500)) {
                            VipDialog vipDialog = new VipDialog(this);
                            vipDialog.show();
                        }
                        return;
                    }
                    // The output path is kept in lastTitle because saveExtractedAudio reads it as
                    // the input for the PCM conversion.
                    lastTitle = StoragePaths.getTmpDir() + NameGenerator.generateName() + ".mp3";
                    showDialog("处理中...");
                    // The start and end positions from the cut view select the extracted range;
                    // the progress dialog is dismissed in both callbacks.
                    FfmpegCMD.extractAudio(filePath, lastTitle, startPosition, endPosition, new LoginListener() {
                        @Override
                        public void onFailed(String message) {
                            dismissDialog();
                            showToast("音频提取失败");
                        }

                        @Override
                        public void onSuccess(String message) {
                            saveExtractedAudio();
                            dismissDialog();
                        }
                    });
                } else {
                    ConfirmDialog2 dialog = new ConfirmDialog2(this, "温馨提示", "您尚未登录，请先登录!", "登录", "取消");
                    dialog.setListener(new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            AppUtils.openLoginPage(AudioExtractActivity.this);
                        }
                    });
                    dialog.show();
                    return;
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.play_img:
                // Resuming always seeks to startPosition, so playback restarts at the range start
                // rather than at the point where it was paused.
                if (videoView.isPlaying()) {
                    playImage.setImageResource(R.drawable.pause_white);
                    videoView.pause();
                    playbackTimer.stop();
                } else {
                    playImage.setImageResource(R.drawable.play_white);
                    videoView.seekTo(startPosition);
                    videoView.start();
                    playbackTimer.start(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Converts the extracted mp3 into a fixed temp.pcm file in the temp directory, which each run
     * overwrites. On success, it fills a TTSData record and hands it to the tools rename dialog,
     * which performs the final save.
     */
    private void saveExtractedAudio() {
        FfmpegCMD.toPcm(lastTitle, StoragePaths.getTmpDir() + "temp.pcm", new LoginListener() {
            @Override
            public void onFailed(String message) {
                dismissDialog();
                showToast("处理失败");
            }

            @Override
            public void onSuccess(String message) {
                TTSData data = new TTSData();
                data.mp3Purchased = true;
                data.isVip = true;
                // The raw and mix PCM fields both point to the same converted file, since
                // extraction produces no separate mixed track.
                data.rawPcmFileName = StoragePaths.getTmpDir() + "temp.pcm";
                data.mixPcmFileName = StoragePaths.getTmpDir() + "temp.pcm";
                // A fresh generated name is used for the title, independent of the mp3 file name
                // held in lastTitle.
                data.title = NameGenerator.generateName();
                data.desc = getString(R.string.app_name) + "-专业配音服务软件";
                data.mp3worksName = data.title + ".mp3";
                data.text = "音频提取";
                DialogHelper.showToolsRenameDialog(AudioExtractActivity.this, data);
                dismissDialog();
            }
        });
    }
}
