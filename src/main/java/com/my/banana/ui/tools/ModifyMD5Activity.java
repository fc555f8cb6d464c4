/*
 * Lets the user pick one video, preview it with play/pause and a progress bar, and see its MD5. On
 * confirm, a logged-in user with the feature enabled gets the file copied to a temp path with a
 * new MD5 on a background thread. When that finishes, the new MD5 and an export dialog are shown.
 * The selected path is kept in the inherited filePath field, the processing flag blocks
 * overlapping runs, and seekPosition and duration bound the preview playback in milliseconds.
 */
package com.my.banana.ui.tools;

import com.my.banana.common.util.ToastUtil;
import com.my.banana.common.util.PrefsHelper;
import com.my.banana.common.util.DurationFormatter;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.my.banana.R;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.bl.tts.VideoManager;
import com.my.banana.FeatureSwitch;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.common.util.TickHandler;
import com.my.banana.dialog.ConfirmDialog2;
import com.my.banana.dialog.DialogHelper;
import com.my.banana.dialog.VipDialog;
import com.my.utils.strings.StringUtil;
import com.my.widget.WaveCutView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;


/**
 * 改变视频的md5值
 */
public class ModifyMD5Activity extends AudioBaseActivity implements WaveCutView.DragListener, TickHandler.TickListener, View.OnClickListener {

    private static final String TAG = ModifyMD5Activity.class.getSimpleName();
    private SeekBar progressBar;
    private VideoView videoView;
    private ImageView playImage;
    private TextView durationText;
    private TextView positionText;
    private VideoManager videoManager;
    private TickHandler progressHelper;
    private TextView oldMd5Text, newMd5Text;
    ArrayList<Media> mediaList;

    /**
     * End of the preview in ms. It is set to the full length when the video is prepared, replaced
     * by the cut range's end, and onTick pauses playback once the position passes it.
     */
    private int duration;
    /**
     * Start of the preview in ms: playback seeks here on every start.
     */
    private int seekPosition = 0;
    protected String outputPath;
    /**
     * Volatile because the UI thread sets it and the worker thread in startMd5Modification clears
     * it.
     */
    private volatile boolean processing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_md5);
        videoView = findViewById(R.id.videoView);
        applyImmersionBar(findViewById(R.id.head));
        ((TextView) findViewById(R.id.title)).setText(R.string.title_modify_md5);
        findViewById(R.id.back).setOnClickListener(this::onBackClicked);

        // The picker opens right away. Its result comes back through onActivityResult, which runs
        // after onCreate has finished binding the views it uses.
        pickVideo();
        progressHelper = new TickHandler(this);
        int recentCount = (Integer) PrefsHelper.get(this, TAG, 0);

        progressBar = findViewById(R.id.seekbar);
        durationText = findViewById(R.id.tv_duration);
        positionText = findViewById(R.id.tv_position);
        oldMd5Text = findViewById(R.id.tv_old_md5);
        newMd5Text = findViewById(R.id.tv_new_md5);
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.add_video).setOnClickListener(this);
        findViewById(R.id.llc_tutorial).setOnClickListener(this);

        videoManager = new VideoManager(videoView);
        videoView.setOnCompletionListener((mediaPlayer) -> onVideoCompletion(mediaPlayer));
        videoView.setOnInfoListener((MediaPlayer mediaPlayer, int i, int i1) -> onVideoInfo(mediaPlayer, i, i1));
        playImage = findViewById(R.id.play_img);
        playImage.setOnClickListener(this);
        videoView.setOnPreparedListener((MediaPlayer mediaPlayer) -> onVideoPrepared(mediaPlayer));
        findViewById(R.id.back).setOnClickListener(this);
    }

    private boolean onVideoInfo(MediaPlayer mediaPlayer, int i, int i1) {
        // The view's background stays in place until the first video frame renders, and then it is
        // made transparent.
        if (i == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START){
            videoView.setBackgroundColor(Color.TRANSPARENT);
        }

        // Returning true tells MediaPlayer that every info event was handled.
        return true;
    }

    private void onVideoCompletion(MediaPlayer mp) {
        // At the natural end, the ticker stops so progress updates cease, and the play icon is
        // reset.
        progressHelper.stop();
        playImage.setImageResource(R.drawable.pause_white);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticker so onTick does not keep reading views after the activity is destroyed.
        progressHelper.stop();
    }

    @Override
    public void onTick(long elapsed) {
        positionText.setText(DurationFormatter.format(videoView.getCurrentPosition()));
        // Converts the position to a 0–100 percentage: 15000 ms into a 60000 ms video gives
        // 15000*100.0/60000 = 25.
        int progress = (int) (videoView.getCurrentPosition() * 100.0 / videoView.getDuration());
        progressBar.setProgress(progress);
        // Stops the preview once it passes the end bound, so only the selected range is played.
        if (duration < videoView.getCurrentPosition()) {
            videoView.pause();
            progressHelper.stop();
            playImage.setImageResource(R.drawable.pause_white);
        }
    }

    @Override
    public void onCutRangeChanged(int startTime, int endTime) {
        DecimalFormat df = new DecimalFormat("##0.0");
        df.format((endTime - startTime) / 1000.0);

        // Both bounds come from the wave cut view in ms: playback later seeks to startTime and
        // stops after endTime.
        seekPosition = startTime;
        duration = endTime;
    }

    private void onVideoPrepared(MediaPlayer mp) {
        // Until a cut range is set, the preview runs to the end of the whole video.
        duration = videoView.getDuration();
        durationText.setText(DurationFormatter.format(videoView.getDuration()));
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void pickVideo() {
        Intent intent = new Intent();
        intent.setClass(this, PickerActivity.class);
        // The picker is limited to one item. Request code 66 is the value onActivityResult checks.
        intent.putExtra("select_mode", 102);
        intent.putExtra("max_select_count", 1);
        startActivityForResult(intent, 66);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's result is handled here. A null intent shows an error toast, and an
        // empty selection changes nothing.
        if (requestCode == 66) {
            if (data != null) {
                mediaList = data.getParcelableArrayListExtra("select_result");
                if (mediaList.size() > 0) {
                    filePath = mediaList.get(0).path;
                    videoView.setVideoPath(filePath);
                    videoManager.play(filePath);
                    // The original MD5 is read from the whole file on the UI thread, before any
                    // change.
                    oldMd5Text.setText("视频旧MD5:" + FileUtil.getFileMd5(new File(filePath)));
                    // Once a video is loaded, the add button is swapped for the player.
                    findViewById(R.id.play_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.add_video).setVisibility(View.GONE);
                }
            } else {
                ToastUtil.show(this, "视频文件出错，请重新选择文件！");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.confirm:

                // The flag is set before the checks, so every early exit below must clear it. On
                // success, the worker thread clears it instead.
                if (processing) {
                    return;
                }
                processing = true;

                if (StringUtil.isEmpty(filePath)) {
                    toast("请选择音频文件！");
                    processing = false;
                    return;
                }
                UserInfo userInfo = UserInfo.getInstance();
                // The copy starts only when the user is logged in and FeatureSwitch reports
                // support. Otherwise a VIP dialog is shown, unless AppUtils.isRapidRepeat(500)
                // flags the tap as a rapid repeat.
                if (userInfo.isLoggedIn()) {
                    FeatureSwitch config = FeatureSwitch.isEnabled(this);
                    if (config.isSupported()) {
                        startMd5Modification();
                    } else {
                        processing = false;
                        if (!AppUtils.isRapidRepeat(500)) {
                            VipDialog dialog = new VipDialog(this);
                            dialog.show();
                        }
                    }
                } else {
                    processing = false;
                    // A logged-out user gets a prompt whose confirm button opens the login page
                    // and whose cancel button just closes the prompt.
                    ConfirmDialog2 confirmDialog = new ConfirmDialog2(this, "温馨提示", "您尚未登录，请先登录!", "登录", "取消");
                    confirmDialog.setListener(new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            AppUtils.openLoginPage(ModifyMD5Activity.this);
                        }

                        @Override
                        public void onCancel() {
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                }
                break;
            case R.id.play_img:
                // Toggles playback. Each start seeks back to seekPosition and restarts the ticker
                // that drives onTick.
                if (videoView.isPlaying()) {
                    playImage.setImageResource(R.drawable.pause_white);
                    videoView.pause();
                } else {
                    playImage.setImageResource(R.drawable.play_white);
                    videoView.seekTo(seekPosition);
                    videoView.start();
                    progressHelper.start(0);
                }
                break;

            case R.id.add_video:
                pickVideo();
                break;

            case R.id.llc_tutorial:
                startActivity(new Intent(this, MD5Activity.class));
                break;
        }
    }

    /**
     * 开始转换炒着
     */
    private void startMd5Modification() {
        showDialog("处理中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The output name is fixed, so each run overwrites the previous result in the temp
                // directory.
                outputPath = StoragePaths.getTmpDir() + "md5_modification.mp4";
                com.dmcbig.mediapicker.utils.MD5Utils.copyWithNewMd5(filePath, outputPath);
                // The record passed to the export dialog holds the output path in mixPcmFileName,
                // a title built from the source name plus a suffix, and a works name that adds
                // ".mp4".
                TTSData ttsData = new TTSData();
                ttsData.mp3Purchased = true;
                ttsData.isVip = true;
                ttsData.rawPcmFileName = "MD5修改";
                ttsData.mixPcmFileName = outputPath;

                ttsData.title = FileUtil.getFileNameWithoutExtension(filePath) + "MD5修改";
                ttsData.desc = getString(R.string.app_name) + "-专业配音服务软件";
                ttsData.mp3worksName = ttsData.title + ".mp4";
                ttsData.lrcFileName = "mp4";
                ttsData.text = "MD5修改";

                // The result is posted to the UI thread. dismissDialog and the processing reset
                // then run on the worker thread straight away, possibly before showResult itself
                // has run.
                runOnUiThread(() -> showResult(ttsData));

                dismissDialog();
                processing = false;
            }

            private void showResult(TTSData ttsData) {
                // The new MD5 is computed from the output file on the UI thread, so it can be
                // compared with the old value shown earlier.
                newMd5Text.setText("新文件MD5:" + com.dmcbig.mediapicker.utils.MD5Utils.getFileMd5(new File(outputPath)));
                DialogHelper.showExportNameDialog(ModifyMD5Activity.this, ttsData, "tools_video");
            }

        }).start();
    }
}
