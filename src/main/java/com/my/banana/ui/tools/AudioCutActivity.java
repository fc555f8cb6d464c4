/*
 * Lets the user load an audio source, pick a range on a waveform, preview it and export it as a
 * new work. Sources arrive as RxBus refresh events, which set the inherited filePath and clear
 * isReady. Drags on WaveCutView set startTime and totalDuration. Play and export both run
 * FfmpegCMD.cut into a newly named mp3 in the temp directory, held in lastTitle. Play then plays
 * that file, while export converts it to temp.pcm in decodeToPcm and opens a rename dialog with a
 * TTSData describing the result.
 */
package com.my.banana.ui.tools;

import com.my.banana.ffmpeg.PcmEncoder;
import com.my.banana.common.util.NameGenerator;
import com.my.banana.common.util.DurationFormatter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.R;
import com.my.banana.asr.AppViewUtil;
import com.my.banana.bl.bizinterface.model.Mp3Info;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.ffmpeg.FfmpegCMD;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.bl.tts.AnchorManager;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.FeatureSwitch;
import com.my.banana.common.util.AppUtils;
import com.my.banana.util.crypto.stream.FileDecryptor;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.ConfirmDialog2;
import com.my.banana.dialog.DialogHelper;
import com.my.banana.dialog.VipDialog;
import com.my.utils.strings.StringUtil;
import com.my.widget.WaveCutView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;


public class AudioCutActivity extends AudioBaseActivity implements View.OnClickListener, WaveCutView.DragListener {
    private TextView titleView, artistView, durationView, resultView;
    private ImageView anchorImageView;
    private WaveCutView waveCutView;
    /**
     * Start of the cut range, in the units WaveCutView reports; it stays 0 until the first drag.
     */
    private int startTime = 0;
    /**
     * Set to the full source duration when a source loads, so a cut made without a drag runs from
     * startTime over the whole length.
     */
    private int totalDuration;

    /**
     * Started with request code 1000, so the caller's onActivityResult can match this screen's
     * result.
     */
    public static void start(Activity context) {
        Intent starter = new Intent(context, AudioCutActivity.class);
        context.startActivityForResult(starter, 1000);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.export:
                stopPlayer();
                if (UserInfo.getInstance().isLoggedIn()) {
                    if (FeatureSwitch.getInstance(this).isSupported()) {
                        // A true isReady means lastTitle already holds a cut of the current source
                        // and range, so only the PCM step runs. The dialog is opened here because
                        // decodeToPcm does not open one. Otherwise cutAudio(false) opens it, cuts,
                        // and chains into decodeToPcm.
                        if (isReady) {
                            showDialog("处理中...");
                            decodeToPcm();
                        } else
                            cutAudio(false);
                    } else {
                        if (!AppUtils.isRapidRepeat(500))
                            new VipDialog(this).show();
                    }
                } else {
                    // When not logged in, login is offered instead of exporting: confirm opens the
                    // login page and cancel closes the dialog.
                    ConfirmDialog2 dialog = new ConfirmDialog2(this, "温馨提示", "您尚未登录，请先登录!", "登录", "取消");
                    dialog.setListener(new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            AppUtils.openLoginPage(AudioCutActivity.this);
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.change_audio:
            // Both the empty-state button and the change button start the same selection flow.
            case R.id.add_media:
                AudioSelectActivity.requestStoragePermission(this);
                break;
            case R.id.play:
                // Preview also needs a login, and it always makes a fresh cut, even when isReady
                // is set.
                if (!UserInfo.getInstance().isLoggedIn()) {
                    AppUtils.openLoginPage(this);
                    return;
                }
                cutAudio(true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_cut);
        RxBus.get().register(this);
        setTitleText(getString(R.string.音频剪辑));
        applyImmersionBar(findViewById(com.my.banana.R.id.head));
        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.export).setOnClickListener(this);
        // Media info stays hidden until onRefresh loads a source; at that point add_media is
        // hidden instead.
        findViewById(R.id.media_info).setVisibility(View.GONE);
        findViewById(R.id.change_audio).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        titleView = findViewById(R.id.tv_title);
        artistView = findViewById(R.id.tv_artist);
        durationView = findViewById(R.id.tv_duration);
        findViewById(R.id.add_media).setOnClickListener(this);
        anchorImageView = findViewById(R.id.anchor_img);
        waveCutView = findViewById(R.id.m_cut_view);
        waveCutView.setDragListener(this);
        resultView = findViewById(R.id.result_tv);
        // totalDuration is still 0 here, so the label starts at 0.0 seconds.
        DecimalFormat decimalFormat = new DecimalFormat("##0.0");
        String dur = decimalFormat.format((double) totalDuration / 1000);
        resultView.setText("截取时间为：" + dur + "秒");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so the bus stops delivering events to a destroyed
        // activity.
        RxBus.get().unregister(this);
    }

    @Subscribe(tags = {
            @Tag("refresh")
    }, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent event) {
        // Only the two actions below are handled; any other action leaves the screen unchanged.
        String action = event.action;
        if (action.equals("update_audio")) {
            Mp3Info info = event.getMp3Info();
            // Each new source clears isReady, so the next export cuts again instead of reusing an
            // older lastTitle.
            isReady = false;
            filePath = info.getUrl();
            titleView.setText(info.getTitle());
            artistView.setText("主播：" + info.getArtist());
            durationView.setText("时长：" + DurationFormatter.format((int) info.getDuration()));
            anchorImageView.setImageResource(R.mipmap.icon_defult_music);
            // The full length feeds both the waveform and totalDuration.
            waveCutView.setTotalDur(info.getDuration());
            totalDuration = (int) info.getDuration();
            findViewById(com.my.banana.R.id.media_info).setVisibility(View.VISIBLE);
            findViewById(com.my.banana.R.id.add_media).setVisibility(View.GONE);
        } else if (action.equals("update_audio_work")) {
            TTSData data = event.getTtsData();
            isReady = false;
            // Prefers the mixed PCM when its name is set and the file exists; otherwise the raw
            // PCM is used.
            if (StringUtil.isNotEmpty(data.mixPcmFileName) && FileUtil.isExistingFile(data.mixPcmFileName)) {
                File file = new File(data.mixPcmFileName);
                if (file.exists()) {
                    filePath = data.mixPcmFileName;
                }
            } else {
                filePath = data.rawPcmFileName;
            }

            // Normalises the source by its ending. A mykj file is decrypted to temp.mp3 in the
            // temp directory, and filePath moves there. An mp3 is copied to that same temp.mp3
            // path while filePath stays on the original. Anything else goes through PcmEncoder
            // into a new uniquely named mp3, which becomes filePath.
            if (filePath.endsWith("mykj")) {
                FileDecryptor.convert(filePath, StoragePaths.getTmpDir() + "temp.mp3");
                filePath = StoragePaths.getTmpDir() + "temp.mp3";
            } else if (filePath.endsWith("mp3")) {
                try {
                    FileUtil.copyFileContent(new File(filePath), new File(StoragePaths.getTmpDir() + "temp.mp3"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                String output = StoragePaths.getTmpDir() + NameGenerator.generateName() + ".mp3";
                PcmEncoder.encode(filePath, output, 16000, 1, 16);
                filePath = output;
            }
            // Uses the matching anchor's avatar when the voice name is known, else a default
            // image.
            if (AnchorManager.instance().getAnchorByName(data.voiceName) != null) {
                AppViewUtil.loadAnchorAvatar(this, anchorImageView, AnchorManager.instance().getAnchorByName(data.voiceName));
            } else {
                anchorImageView.setImageResource(R.drawable.woman_1);
            }
            titleView.setText(data.title);
            artistView.setText("主播：" + data.voiceName);
            durationView.setText("时长：" + data.getDuration());
            waveCutView.setTotalDur((long) data.duration);
            totalDuration = (int) data.duration;
            findViewById(com.my.banana.R.id.media_info).setVisibility(View.VISIBLE);
            findViewById(com.my.banana.R.id.add_media).setVisibility(View.GONE);
        }
    }

    /**
     * Cuts filePath from startTime using totalDuration into a new temp mp3 stored in lastTitle. On
     * success it sets isReady and then either plays that file or continues to decodeToPcm.
     */
    private void cutAudio(boolean isPaly) {
        if (StringUtil.isEmpty(filePath)) {
            showToast("请选择音频文件！");
            return;
        }

        // A new name is generated for each call, so every play or export writes its own file.
        lastTitle = StoragePaths.getTmpDir() + NameGenerator.generateName() + ".mp3";
        showDialog("处理中...");
        FfmpegCMD.cut(filePath, lastTitle, startTime, totalDuration, new LoginListener() {
            @Override
            public void onFailed(String msg) {
                dismissDialog();
                showToast("处理失败");
            }

            @Override
            public void onSuccess(String msg) {
                // Set before the branch, so an export after a preview reuses this cut.
                isReady = true;
                if (isPaly)
                    playAudio(lastTitle);
                else
                    decodeToPcm();
                // Runs right after decodeToPcm is started, not after it finishes. decodeToPcm's
                // own callbacks dismiss the dialog again when it ends.
                dismissDialog();
            }
        });
    }


    /**
     * Converts lastTitle into temp.pcm in the temp directory, replacing the previous export's PCM.
     * It then passes a TTSData pointing at that file to the rename dialog. The dialog is dismissed
     * on both success and failure.
     */
    private void decodeToPcm() {
        FfmpegCMD.toPcm(lastTitle, StoragePaths.getTmpDir() + "temp.pcm", new LoginListener() {
            @Override
            public void onFailed(String msg) {
                dismissDialog();
                showToast("处理失败");
            }

            @Override
            public void onSuccess(String msg) {
                TTSData ttsData = new TTSData();
                // The raw and mix names both point at the single PCM, and the work is flagged as
                // purchased and VIP.
                ttsData.mp3Purchased = true;
                ttsData.isVip = true;
                ttsData.rawPcmFileName = StoragePaths.getTmpDir() + "temp.pcm";
                ttsData.mixPcmFileName = StoragePaths.getTmpDir() + "temp.pcm";
                ttsData.title = titleView.getText().toString();
                ttsData.desc = getString(R.string.app_name) + "-专业配音服务软件";
                // The export name comes from the displayed title, so a title Song gives Song.mp3.
                ttsData.mp3worksName = ttsData.title + ".mp3";
                ttsData.text = "音频裁剪";
                DialogHelper.showToolsRenameDialog(AudioCutActivity.this, ttsData);
                dismissDialog();
            }
        });
    }

    @Override
    public void onDragChanged(int left, int right) {
        // The format keeps one decimal, so left 0 and right 1234 shows 1.2.
        DecimalFormat decimalFormat = new DecimalFormat("##0.0");
        String dur = decimalFormat.format((double) (right - left) / 1000);
        resultView.setText("截取时间为：" + dur + "秒");
        // left becomes the cut start, in the same units as the handles.
        startTime = left;
        // After a drag this holds the right handle position, not a length, and it is passed to
        // FfmpegCMD.cut as is. The label above shows right - left, so left 2000 and right 5500
        // display "3.5".
        totalDuration = right;
        // A new range makes an earlier cut stale, so the next export cuts again.
        isReady = false;
    }
}
