/*
 * Lets the user load an audio source, pick a volume factor on a seek bar, then preview or export
 * the adjusted audio. Sources arrive as RxBus "refresh" events that set filePath, turning
 * encrypted or raw PCM input into MP3 in the temp dir. The seek bar writes the speed string and
 * clears isReady. processAudio runs FfmpegCMD.setVolume into lastTitle, then either plays the
 * result or passes it to submitToTts, which converts it to temp.pcm and opens a rename dialog.
 * While isReady holds, export reuses the last output instead of processing again.
 */
package com.my.banana.ui.tools;

import com.my.banana.ffmpeg.PcmEncoder;
import com.my.banana.common.util.NameGenerator;
import com.my.banana.common.util.DurationFormatter;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.Mp3Info;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.ffmpeg.FfmpegCMD;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.bl.tts.AnchorManager;
import com.my.banana.dialog.VipDialog;
import com.my.banana.dialog.DialogHelper;
import com.my.banana.dialog.ConfirmDialog2;
import com.my.banana.FeatureSwitch;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.common.util.AppUtils;
import com.my.banana.util.crypto.stream.FileDecryptor;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.asr.AppViewUtil;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * Each click first goes to the base class's onClick, then this class handles its own view ids.
 */
public class AudioVolumeActivity extends AudioBaseActivity implements View.OnClickListener {
    private TextView titleView, artistView, durationView, volumeView;
    private SeekBar seekBar;
    ImageView anchorImg;
    /**
     * The factor as text, passed unchanged to FfmpegCMD.setVolume. onCreate overwrites the "1.0"
     * default when it sets the bar to 30.
     */
    private String speed = "1.0";

    /**
     * Starts the screen with request code 1000, so the caller's onActivityResult must match that
     * code.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, AudioVolumeActivity.class);
        activity.startActivityForResult(intent, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_volume);
        // Needed for onRefresh to get events. It is paired with the unregister in onDestroy.
        RxBus.get().register(this);
        setTitleText("音量调整");
        applyImmersionBar(findViewById(R.id.head));
        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.export).setOnClickListener(this);
        findViewById(R.id.media_info).setVisibility(View.GONE);
        findViewById(R.id.change_audio).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);
        artistView = findViewById(R.id.tv_artist);
        durationView = findViewById(R.id.tv_duration);
        volumeView = findViewById(R.id.volume_tv);
        anchorImg = findViewById(R.id.anchor_img);
        seekBar = findViewById(R.id.seekbar);
        // Maps progress to a factor in two linear pieces joined at 20. Each change updates the
        // label and speed.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                String format;
                DecimalFormat fnum = new DecimalFormat(
                        "##0.0");
                if (progress < 20) {
                    // Fine steps of 0.045 below 20: progress 0 gives 0.1 and progress 10 gives
                    // 0.55.
                    float f = 0.1f + 0.045f * progress;
                    format = fnum.format(f) + "倍";
                    speed = f + "";
                } else if (progress == 20) {
                    // Written as a literal so the command gets exactly "1.0" and not float text.
                    speed = "1.0";
                    format = "1倍";
                } else {
                    // Coarse steps of 0.1 above 20, so progress 21 jumps to 2.1 and 30 gives 3.0
                    // on the label. speed takes the raw float text, which may carry float rounding
                    // digits.
                    float f = 0.1f * progress;
                    format = fnum.format(f) + "倍";
                    speed = f + "";
                }
                volumeView.setText(format);
                // A player is created if none exists so isPlaying can be checked. A preview at the
                // old factor is stopped.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // A new factor makes an earlier output stale, so the next export processes again.
                isReady = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Set after the listener, so the label and speed start at the bar's 30 (3.0倍).
        seekBar.setProgress(30);

        findViewById(R.id.add_media).setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);

    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {
            @Tag("refresh")
    })
    public void onRefresh(RefreshEvent event) {
        String action = event.action;
        // Only these two actions are handled. Other events on the "refresh" tag are ignored.
        if (action.equals("update_audio")) {
            isReady = false;
            Mp3Info item = event.getMp3Info();
            filePath = item.getUrl();
            titleView.setText(item.getTitle());
            artistView.setText("主播：" + item.getArtist());
            // The duration is truncated to int before formatting.
            int d = (int) item.getDuration();
            durationView.setText("时长：" + DurationFormatter.format(d));
            anchorImg.setImageResource(R.mipmap.icon_defult_music);
            findViewById(R.id.media_info).setVisibility(View.VISIBLE);
            findViewById(R.id.add_media).setVisibility(View.GONE);
        } else if (action.equals("update_audio_work")) {
            TTSData item = event.getTtsData();
            isReady = false;
            // The mixed PCM is used only when its name is non-empty and the file exists. Otherwise
            // the raw PCM path is used.
            if (StringUtil.isNotEmpty(item.mixPcmFileName) &&FileUtil.isExistingFile(item.mixPcmFileName)) {

                File file = new File(item.mixPcmFileName);
                if (file.exists()) {
                    filePath = item.mixPcmFileName;
                }
            } else {
                filePath = item.rawPcmFileName;
            }
            // Each branch leaves filePath pointing at a file the player and FfmpegCMD can read.
            // Encrypted "mykj" files are decrypted to temp.mp3 in the temp dir.
            if (filePath.endsWith("mykj")) {
                FileDecryptor.convert(filePath, StoragePaths.getTmpDir()+"temp.mp3");
                filePath = StoragePaths.getTmpDir()+"temp.mp3";

            } else if (filePath.endsWith("mp3")) {
                try {
                    FileUtil.copyFileContent(new File(filePath),new File(StoragePaths.getTmpDir()+"temp.mp3"));

                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                // Any other extension is treated as PCM and encoded to a uniquely named MP3, so
                // loading again does not overwrite an earlier result.
                String targetPath = StoragePaths.getTmpDir() +  NameGenerator.generateName() + ".mp3";
                PcmEncoder.encode(filePath, targetPath, 16000, 1, 16);
                filePath = targetPath;
            }

            // Loads the anchor's avatar when the voice name is known, and falls back to a bundled
            // drawable when it is not.
            if (AnchorManager.instance().getAnchorByName(item.voiceName) != null) {
                AppViewUtil.loadAnchorAvatar(this, anchorImg, AnchorManager.instance().getAnchorByName(item.voiceName));
            } else {
                anchorImg.setImageResource(R.drawable.woman_1);
            }
            titleView.setText(item.title);
            artistView.setText("主播：" + item.voiceName);
            durationView.setText("时长：" + item.getDuration());
            findViewById(R.id.media_info).setVisibility(View.VISIBLE);
            findViewById(R.id.add_media).setVisibility(View.GONE);
        }
    }

    private void submitToTts() {

        // lastTitle must already hold a processed output. Callers reach this only from
        // processAudio's success or while isReady is true.
        FfmpegCMD.toPcm(lastTitle,StoragePaths.getTmpDir()+"temp.pcm", new LoginListener() {
            @Override
            public void onFailed(String error) {
                dismissDialog();
                showToast("处理失败");
            }

            @Override
            public void onSuccess(String result) {
                // Raw and mix both point at the same temp.pcm, so later readers see one track. The
                // title is taken from what the screen currently shows.
                TTSData ttsData = new TTSData();
                ttsData.mp3Purchased = true;
                ttsData.isVip = true;
                ttsData.rawPcmFileName = StoragePaths.getTmpDir() + "temp.pcm";
                ttsData.mixPcmFileName = StoragePaths.getTmpDir() + "temp.pcm";
                ttsData.title = titleView.getText().toString();
                ttsData.desc = getString(R.string.app_name) + "-专业配音服务软件";
                ttsData.mp3worksName = ttsData.title + ".mp3";
                ttsData.text = "音量调整";
                DialogHelper.showToolsRenameDialog(AudioVolumeActivity.this, ttsData);
                // Both callbacks dismiss the progress dialog, because either caller may have shown
                // it.
                dismissDialog();
            }
        });
    }

    private void processAudio(boolean isPlay) {

        // With no source loaded, nothing is started and the user is prompted instead.
        if (StringUtil.isEmpty(filePath)) {
            showToast("请选择音频文件！");
            return;
        }
        // lastPath begins as the source. It changes only when PCM has to be wrapped as WAV.
        lastPath = filePath;
        isPaused = false;
        // FfmpegCMD gets a WAV rather than bare PCM, with the same 16 kHz mono 16-bit format
        // assumed. isPaused marks lastPath as a temporary file to delete once processing ends.
        if(FileUtil.getFileExtension(lastPath).contains("pcm")){

            lastPath = StoragePaths.getTmpDir() + NameGenerator.generateName() + ".wav";
            PcmEncoder.encode(filePath, lastPath, 16000, 1, 16);
            isPaused = true;

        }

        // A fresh name per run keeps earlier outputs from being overwritten while one may still be
        // playing.
        lastTitle = StoragePaths.getTmpDir() + NameGenerator.generateName() + ".mp3";
        showDialog("处理中...");
        FfmpegCMD.setVolume(lastPath,lastTitle, speed, new LoginListener() {
            @Override
            public void onFailed(String error) {
                dismissDialog();
                showToast("处理失败");
                if(isPaused){
                    FileUtil.deleteIfExists(lastPath);
                }
            }

            @Override
            public void onSuccess(String result) {
                // the output file is renamed to its path without the extension
                String destinationPath = FileUtil.removeExtension(lastTitle) ;



                FileUtil.moveFile(lastTitle,destinationPath);
                // lastTitle is updated to the moved path so that playAudio and submitToTts read
                // the file that now exists.
                lastTitle = FileUtil.removeExtension(lastTitle) ;


                // true comes from the play button and plays the result. false comes from export
                // and goes on to convert and save.
                if (isPlay) {
                    playAudio(lastTitle);

                } else {
                    submitToTts();
                }
                // Marks the output current, so the next export skips reprocessing until the factor
                // or source changes.
                isReady = true;
                dismissDialog();
                if(isPaused){
                    FileUtil.deleteIfExists(lastPath);
                }
            }
        });


    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.play:
                // Preview needs a logged-in user. Otherwise the login page opens and nothing is
                // processed.
                if (!UserInfo.getInstance().isLoggedIn()) {
                    AppUtils.openLoginPage(this);
                    return;
                }
                processAudio(true);
                break;
            // Has no break, so it falls through and add_media behaves like change_audio.
            case R.id.add_media:

            case R.id.change_audio:
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                AudioSelectActivity.requestStoragePermission(this);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.export:
                // Playback stops before export so the player is not left running while the output
                // is converted.
                stopPlayer();
                if (UserInfo.getInstance().isLoggedIn()) {
                    // Export also needs FeatureSwitch to allow use. When it does not, the VIP
                    // dialog is shown unless AppUtils.isRapidRepeat(500) reports a repeat tap.
                    if (FeatureSwitch.check(this).canUse()) {
                        // Reuses the processed file when it is still current. Otherwise
                        // processAudio(false) builds it first and then submits.
                        if (isReady) {
                            showDialog("处理中...");
                            submitToTts();
                        } else {
                            processAudio(false);
                        }

                    } else if (!AppUtils.isRapidRepeat(500)) {
                        new VipDialog(this).show();
                    }
                } else {
                    // Not logged in: a confirm dialog offers the login page, and cancel only
                    // dismisses it.
                    ConfirmDialog2 confirmDialog2=new ConfirmDialog2(this,"温馨提示","您尚未登录，请先登录!","登录","取消");
                    confirmDialog2.setListener(new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onCancel() {
                            confirmDialog2.dismiss();
                        }
                        @Override
                        public void onConfirm() {
                            AppUtils.openLoginPage(AudioVolumeActivity.this);
                        }
                    });
                    confirmDialog2.show();
                }
                break;
        }
    }
}
