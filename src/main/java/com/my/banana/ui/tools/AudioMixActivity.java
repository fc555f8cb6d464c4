/*
 * Lets the user pick a background track and a front track, set a speed factor and a delay for
 * each, mix them with FfmpegCMD, and then preview or export the result. A track arrives either as
 * an RxBus "refresh" event or as an activity result. Both paths fill the slot that isEditingBg
 * names, and either may first convert the source into a temporary MP3. mixAudio wraps PCM inputs
 * into temporary WAVs and runs the mix asynchronously; on success it either plays the output or
 * hands it to decodeToPcm, which turns it into temp.pcm for the rename dialog. Every setting
 * change clears the inherited isReady flag, so export reuses a mix only while nothing has changed
 * since it was made.
 */
package com.my.banana.ui.tools;

import com.my.banana.ffmpeg.PcmEncoder;
import com.my.banana.common.util.NameGenerator;
import android.app.Activity;
import android.content.Intent;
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
import com.my.banana.asr.AppViewUtil;
import com.my.banana.bl.bizinterface.model.Mp3Info;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.TtsDataDao;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.ffmpeg.FfmpegCMD;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.bl.tts.AnchorManager;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.FeatureSwitch;
import com.my.banana.AudioItemRepo;
import com.my.banana.util.share.ShareInfo;
import com.my.banana.common.util.AppUtils;
import com.my.banana.util.crypto.stream.FileDecryptor;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.ConfirmDialog2;
import com.my.banana.dialog.DialogHelper;
import com.my.banana.dialog.VipDialog;
import com.my.utils.strings.StringUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;


public class AudioMixActivity extends AudioBaseActivity implements View.OnClickListener {
    private TextView bgVolumeText, bgDelayText, ftVolumeText, ftDelayText;
    private SeekBar bgVolumeSeekBar, ftVolumeSeekBar, bgDelaySeekBar, ftDelaySeekBar;

    private TextView bgTitleView, ftTitleView, ftArtistView, bgArtistView, ftDurationView, bgDurationView;
    /**
     * Only ftWavPath starts as the empty string; the other three start as null. bgPath and ftPath
     * hold the chosen sources. Each mixAudio call sets the two Wav paths to either the source
     * itself or a temporary WAV made from it.
     */
    private String bgPath, ftPath, bgWavPath, ftWavPath = "";
    /**
     * currentPcmPath is scratch state for the slot being filled from a TTS record; mixedMp3Path is
     * the latest mix output, renamed on success and read by decodeToPcm.
     */
    private String currentPcmPath, mixedMp3Path;
    /**
     * Set only when mixAudio created a temporary WAV for that slot, so the callbacks delete that
     * temporary file and never the user's source.
     */
    private boolean bgConverted, ftConverted;
    private ImageView bgAnchorImage, ftAnchorImage;
    /**
     * These strings go straight to FfmpegCMD.mix as the speed arguments. They keep their initial
     * values until the user moves the matching seek bar.
     */
    private String bgSpeed = "0.7", ftSpeed = "1.0";
    /**
     * Defaults of five seconds hold until a delay seek bar is moved. bgDelaySec goes to the mix in
     * milliseconds, and both values lengthen the requested output.
     */
    private int ftDelaySec = 5, bgDelaySec = 5;
    /**
     * Chooses the slot that the next selected track fills. The add and change buttons set it
     * before the picker opens, and both onRefresh and onActivityResult read it.
     */
    private boolean isEditingBg = true;
    /**
     * mixAudio divides this by 1000, so it is treated as milliseconds; it is set only when a front
     * track is chosen.
     */
    private int ftDurationSec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_mix);
        // Registration lets onRefresh receive tagged events while the screen exists; onDestroy
        // undoes it.
        RxBus.get().register(this);
        setTitleText("加背景音");
        applyImmersionBar(findViewById(R.id.head));

        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.export).setOnClickListener(this);
        // Both info panels stay hidden until a track is chosen for that slot, at which point the
        // add button is hidden in its place.
        findViewById(R.id.bg_info).setVisibility(View.GONE);
        findViewById(R.id.ft_info).setVisibility(View.GONE);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.add_bg_audio).setOnClickListener(this);
        findViewById(R.id.add_ft_audio).setOnClickListener(this);
        findViewById(R.id.bg_change_audio).setOnClickListener(this);
        findViewById(R.id.ft_change_audio).setOnClickListener(this);

        bgTitleView = (TextView) findViewById(R.id.bg_tv_title);
        bgArtistView = (TextView) findViewById(R.id.bg_tv_artist);
        bgDurationView = (TextView) findViewById(R.id.bg_tv_duration);
        bgVolumeText = (TextView) findViewById(R.id.bg_volume_tv);
        bgDelayText = (TextView) findViewById(R.id.bg_delay_tv);
        bgAnchorImage = (ImageView) findViewById(R.id.bg_anchor_img);
        ftAnchorImage = (ImageView) findViewById(R.id.ft_anchor_img);

        bgVolumeSeekBar = (SeekBar) findViewById(R.id.bg_seekbar);
        // The progress is set before the listener is attached, so this call fires no callback and
        // leaves the label as the layout has it.
        bgVolumeSeekBar.setProgress(30);
        bgVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                String change = "";
                DecimalFormat df = new DecimalFormat("##0.0");
                // Progress maps to a speed factor in three bands. Below 20 it rises from 0.1 at
                // progress 0 in steps of 0.045 to about 0.955 at 19. Progress 20 gives exactly
                // 1.0. Above 20 it is progress divided by ten, so 30 gives 3.0 and the label reads
                // "3.0倍". The label is rounded to one decimal, while the string passed to the mix
                // keeps the float's full text.
                if (i < 20) {
                    float speed = i * 0.045F + 0.1F;
                    change = df.format(speed) + "倍";
                    bgSpeed = speed + "";
                } else if (i == 20) {
                    bgSpeed = "1.0";
                    change = "1倍";
                } else {
                    float speed = i * 0.1F;
                    change = df.format(speed) + "倍";
                    bgSpeed = speed + "";
                }
                bgVolumeText.setText(change);
                // A changed setting makes an earlier mix stale, so the next export mixes again.
                isReady = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        bgDelaySeekBar = (SeekBar) findViewById(R.id.bg_delay_seekbar);
        bgDelaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The seek bar progress is used directly as whole seconds.
                bgDelaySec = i;
                bgDelayText.setText(i + "秒");
                isReady = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        ftTitleView = (TextView) findViewById(R.id.ft_tv_title);
        ftArtistView = (TextView) findViewById(R.id.ft_tv_artist);
        ftDurationView = (TextView) findViewById(R.id.ft_tv_duration);
        ftVolumeText = (TextView) findViewById(R.id.ft_volume_tv);
        ftDelayText = (TextView) findViewById(R.id.ft_delay_tv);

        ftVolumeSeekBar = (SeekBar) findViewById(R.id.ft_seekbar);
        // As with the background bar, the progress is set before the listener, so no callback runs
        // for it.
        ftVolumeSeekBar.setProgress(30);
        ftVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                String change = "";
                DecimalFormat df = new DecimalFormat("##0.0");
                if (i < 20) {
                    // Same mapping as the background bar, so both tracks share one scale of speed
                    // factors.
                    float speed = 0.1F + i * 0.045F;
                    change = df.format(speed) + "倍";
                    ftSpeed = speed + "";
                } else if (i == 20) {
                    ftSpeed = "1.0";
                    change = "1倍";
                } else {
                    float speed = i * 0.1F;
                    change = df.format(speed) + "倍";
                    ftSpeed = speed + "";
                }
                ftVolumeText.setText(change);
                isReady = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ftDelaySeekBar = (SeekBar) findViewById(R.id.ft_delay_seekbar);
        ftDelaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // mixAudio does not pass ftDelaySec to FfmpegCMD as an offset; it only adds it to
                // the output length.
                ftDelaySec = i;
                ftDelayText.setText(i + "秒");
                isReady = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching a destroyed activity whose views onRefresh
        // would otherwise update.
        RxBus.get().unregister(this);
    }

    /**
     * Handles two actions on the "refresh" tag on the main thread: "update_audio" carries a plain
     * music file and "update_audio_work" a TTS record. Each clears isReady, fills the slot named
     * by isEditingBg, and swaps that slot's add button for its info panel; any other action is
     * ignored.
     */
    @Subscribe(tags = @Tag("refresh"), thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent se) {
        String action = se.action;
        if (action.equals("update_audio")) {
            Mp3Info mp3Info = se.getMp3Info();
            isReady = false;
            if (isEditingBg) {
                // The Mp3Info URL is used as the source path as it stands. Only the front slot
                // records a duration, since only the front length feeds the mix.
                bgPath = mp3Info.getUrl();
                bgTitleView.setText(mp3Info.getTitle());
                bgArtistView.setText("主播：" + mp3Info.getArtist());
                bgDurationView.setText("时长：" + AudioItemRepo.formatDuration((int) mp3Info.getDuration()));
                bgAnchorImage.setImageResource(R.mipmap.icon_defult_music);
            } else {
                ftPath = mp3Info.getUrl();
                ftTitleView.setText(mp3Info.getTitle());
                ftArtistView.setText("主播：" + mp3Info.getArtist());
                ftDurationView.setText("时长：" + AudioItemRepo.formatDuration((int) mp3Info.getDuration()));
                ftAnchorImage.setImageResource(R.mipmap.icon_defult_music);
                ftDurationSec = (int) mp3Info.getDuration();
            }


            if (isEditingBg) {
                findViewById(R.id.add_bg_audio).setVisibility(View.GONE);
                findViewById(R.id.bg_info).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.add_ft_audio).setVisibility(View.GONE);
                findViewById(R.id.ft_info).setVisibility(View.VISIBLE);
            }

        } else if (action.equals("update_audio_work")) {
            TTSData ttsData = se.getTtsData();
            isReady = false;
            // The mixed recording is preferred when its file exists; otherwise the raw recording
            // is used.
            if (StringUtil.isNotEmpty(ttsData.mixPcmFileName) && FileUtil.isExistingFile(ttsData.mixPcmFileName)) {
                File file = new File(ttsData.mixPcmFileName);
                if (file.exists()) {
                    currentPcmPath = ttsData.mixPcmFileName;
                }
            } else {
                currentPcmPath = ttsData.rawPcmFileName;
            }
            // The source's file suffix decides the conversion. "mykj" files are decrypted to a
            // new file in the tmp dir, so the two slots never share one. "mp3" files are copied to
            // the fixed temp.mp3 there but keep their own path. Anything else is treated as raw
            // samples and encoded with 16000/1/16.
            if (currentPcmPath.endsWith("mykj")) {
                final String mp3FileName = StoragePaths.getTmpDir() + NameGenerator.generateName() + ".mp3";
                FileDecryptor.convert(currentPcmPath, mp3FileName);
                currentPcmPath = mp3FileName;
            } else if (currentPcmPath.endsWith("mp3")) {
                try {
                    File targetPath = new File(StoragePaths.getTmpDir() + "temp.mp3");
                    FileUtil.copyFileContent(new File(currentPcmPath), targetPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                final String wavFileName = StoragePaths.getTmpDir() + NameGenerator.generateName() + ".mp3";
                PcmEncoder.encode(currentPcmPath, wavFileName, 16000, 1, 16);
                currentPcmPath = wavFileName;
            }
            // After conversion, currentPcmPath names the file the mixer will read, so the chosen
            // slot takes that path rather than the record's own file.
            if (isEditingBg) {
                bgPath = currentPcmPath;
                bgTitleView.setText(ttsData.title);
                bgArtistView.setText("主播：" + ttsData.voiceName);
                bgDurationView.setText("时长：" + ttsData.getDuration());
                if (AnchorManager.instance().getAnchorByName(ttsData.voiceName) != null) {
                    AppViewUtil.loadAnchorAvatar(this, bgAnchorImage, AnchorManager.instance().getAnchorByName(ttsData.voiceName));
                } else {
                    bgAnchorImage.setImageResource(R.drawable.woman_1);
                }

            } else {
                ftPath = currentPcmPath;
                ftTitleView.setText(ttsData.title);
                ftArtistView.setText("主播：" + ttsData.voiceName);
                ftDurationView.setText("时长：" + ttsData.getDuration());
                ftDurationSec = (int) ttsData.duration;
                if (AnchorManager.instance().getAnchorByName(ttsData.voiceName) != null) {
                    AppViewUtil.loadAnchorAvatar(this, ftAnchorImage, AnchorManager.instance().getAnchorByName(ttsData.voiceName));
                } else {
                    ftAnchorImage.setImageResource(R.drawable.woman_1);
                }
            }

            if (isEditingBg) {
                findViewById(R.id.add_bg_audio).setVisibility(View.GONE);
                findViewById(R.id.bg_info).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.add_ft_audio).setVisibility(View.GONE);
                findViewById(R.id.ft_info).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * playAfterMix chooses between preview and export. Both paths must be set, and the background
     * check comes first, so when both are empty only the background toast shows.
     */
    private void mixAudio(final boolean playAfterMix) {
        if (StringUtil.isEmpty(bgPath)) {
            showToast("请选择背景音频文件！");
            return;
        } else if (StringUtil.isEmpty(ftPath)) {
            showToast("请选择原音频文件！");
            return;
        }
        // Playback is stopped before any files are written, so the player is not left on an output
        // this call may replace.
        stopPlayer();
        // The flags are reset on each call, so a WAV made by an earlier mix is not deleted again
        // and a source passed through unchanged is never deleted.
        bgConverted = ftConverted = false;
        bgWavPath = bgPath;
        // Only inputs whose extension contains "pcm" are wrapped into a temporary WAV and marked
        // converted. Other inputs are passed through unchanged.
        if (FileUtil.getFileExtension(bgWavPath).contains("pcm")) {
            bgWavPath = StoragePaths.getTmpDir() + NameGenerator.generateName() + ".wav";
            PcmEncoder.encode(bgPath, bgWavPath, 16000, 1, 16);
            bgConverted = true;
        }

        ftWavPath = ftPath;
        if (FileUtil.getFileExtension(ftWavPath).contains("pcm")) {
            ftWavPath = StoragePaths.getTmpDir() + NameGenerator.generateName() + ".wav";
            PcmEncoder.encode(ftPath, ftWavPath, 16000, 1, 16);
            ftConverted = true;
        }

        // Each mix writes to a newly named file in the tmp dir, so an earlier output is not
        // overwritten.
        mixedMp3Path = StoragePaths.getTmpDir() + NameGenerator.generateName() + ".mp3";
        showDialog("处理中...");

        // output length in seconds: front track duration plus both delays
        FfmpegCMD.mix(bgWavPath, ftWavPath, "" + bgSpeed, ftSpeed, bgDelaySec * 1000, (int) (Math.ceil(ftDurationSec / 1000.0) + bgDelaySec + ftDelaySec), mixedMp3Path, new LoginListener() {
            @Override
            public void onSuccess(String msg) {
                // The output is renamed to the path FileUtil.removeExtension returns, and the
                // field follows it before playback or decoding, so both read the renamed file.
                FileUtil.moveFile(mixedMp3Path, FileUtil.removeExtension(mixedMp3Path));
                mixedMp3Path = FileUtil.removeExtension(mixedMp3Path);
                if (playAfterMix) {
                    playAudio(mixedMp3Path);
                } else {
                    decodeToPcm();
                }
                dismissDialog();
                // Marking ready lets the next export go straight to decodeToPcm without mixing
                // again, until a setting or track changes.
                isReady = true;
                // Only WAVs that this call created are deleted; they are no longer needed once the
                // mix file exists.
                if (bgConverted)
                    FileUtil.deleteIfExists(bgWavPath);
                if (ftConverted)
                    FileUtil.deleteIfExists(ftWavPath);
            }

            @Override
            public void onFailed(String msg) {
                // Temporary WAVs are removed on failure as well, and the toast is the only report
                // to the user.
                dismissDialog();
                showToast("处理失败");
                if (bgConverted)
                    FileUtil.deleteIfExists(bgWavPath);
                if (ftConverted)
                    FileUtil.deleteIfExists(ftWavPath);
            }
        });
    }

    /**
     * Decodes the current mix into the fixed temp.pcm in the tmp dir, so each export overwrites
     * the previous one. On success it builds a TTSData whose raw and mixed file names both point
     * at that file and passes it to the rename dialog. Both callbacks close the progress dialog
     * the caller opened.
     */
    private void decodeToPcm() {
        String inFileName = mixedMp3Path;
        String outputFileName = StoragePaths.getTmpDir() + "temp.pcm";
        FfmpegCMD.toPcm(inFileName, outputFileName, new LoginListener() {
            @Override
            public void onSuccess(String msg) {
                TTSData newData = new TTSData();
                newData.mp3Purchased = true;
                newData.isVip = true;
                newData.rawPcmFileName = StoragePaths.getTmpDir() + "temp.pcm";
                newData.mixPcmFileName = StoragePaths.getTmpDir() + "temp.pcm";
                // The title comes from the front slot's label text, and mp3worksName appends
                // ".mp3" to it.
                newData.title = ftTitleView.getText().toString();
                newData.desc = getString(R.string.app_name) + "-专业配音服务软件";
                newData.mp3worksName = newData.title + ".mp3";
                newData.text = "加背景音";
                DialogHelper.showToolsRenameDialog(AudioMixActivity.this, newData);

                dismissDialog();
            }

            @Override
            public void onFailed(String msg) {
                dismissDialog();
                showToast("处理失败");
            }
        });
    }

    /**
     * Opens this screen with request code 1000; its results go back to the caller's
     * onActivityResult.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, AudioMixActivity.class);
        activity.startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent leaves everything unchanged. Any non-null Intent, whatever its result
        // code, ends with the panel swap at the bottom.
        if (data != null) {
            // Result code 10008 picks an entry of AudioItemRepo.getAudioList by the "audioId"
            // index, which defaults to 0 when absent. Its url field fills the title, name the
            // artist and size the duration text; for the front slot, size also becomes
            // ftDurationSec.
            if (resultCode == 10008) {
                int index = data.getIntExtra("audioId", 0);
                ShareInfo shareInfo = AudioItemRepo.getAudioList(this).get(index);
                if (isEditingBg) {
                    bgPath = shareInfo.localPath;
                    bgTitleView.setText(shareInfo.url);
                    bgArtistView.setText("主播：" + shareInfo.name);
                    bgDurationView.setText("时长：" + AudioItemRepo.formatDuration(shareInfo.size));
                    bgAnchorImage.setImageResource(R.mipmap.icon_defult_music);
                } else {
                    ftPath = shareInfo.localPath;
                    ftTitleView.setText(shareInfo.url);
                    ftArtistView.setText("主播：" + shareInfo.name);
                    ftDurationView.setText("时长：" + AudioItemRepo.formatDuration(shareInfo.size));
                    ftAnchorImage.setImageResource(R.mipmap.icon_defult_music);
                    ftDurationSec = shareInfo.size;
                }
            } else if (resultCode == 10009) {
                int index = data.getIntExtra("audioId", 0);
                TTSData ttsData = TtsDataDao.getInstance(this).getAll().get(index);
                if (StringUtil.isNotEmpty(ttsData.mixPcmFileName) && FileUtil.isExistingFile(ttsData.mixPcmFileName)) {
                    File file = new File(ttsData.mixPcmFileName);
                    if (file.exists())
                        currentPcmPath = ttsData.mixPcmFileName;
                } else {
                    currentPcmPath = ttsData.rawPcmFileName;
                }
                // As on the refresh path, "mykj" files are decrypted and "mp3" files are used as
                // they are; anything else is encoded as raw samples.
                final String wavFileName = StoragePaths.getTmpDir() + NameGenerator.generateName() + ".mp3";
                if (currentPcmPath.endsWith("mykj")) {
                    FileDecryptor.convert(currentPcmPath, wavFileName);
                    currentPcmPath = wavFileName;
                } else if (!currentPcmPath.endsWith("mp3")) {
                    PcmEncoder.encode(currentPcmPath, wavFileName, 16000, 1, 16);
                    currentPcmPath = wavFileName;
                }
                // The slot and its avatar are filled as in onRefresh: an anchor found by voice
                // name loads its avatar, and otherwise the default drawable is shown.
                if (isEditingBg) {
                    bgPath = currentPcmPath;
                    bgTitleView.setText(ttsData.title);
                    bgArtistView.setText("主播：" + ttsData.voiceName);
                    bgDurationView.setText("时长：" + ttsData.getDuration());
                    if (AnchorManager.instance().getAnchorByName(ttsData.voiceName) != null) {
                        AppViewUtil.loadAnchorAvatar(this, bgAnchorImage, AnchorManager.instance().getAnchorByName(ttsData.voiceName));
                    } else {
                        bgAnchorImage.setImageResource(R.drawable.woman_1);
                    }
                } else {
                    ftPath = currentPcmPath;
                    ftTitleView.setText(ttsData.title);
                    ftArtistView.setText("主播：" + ttsData.voiceName);
                    ftDurationView.setText("时长：" + ttsData.getDuration());
                    ftDurationSec = (int) ttsData.duration;
                    if (AnchorManager.instance().getAnchorByName(ttsData.voiceName) != null) {
                        AppViewUtil.loadAnchorAvatar(this, ftAnchorImage, AnchorManager.instance().getAnchorByName(ttsData.voiceName));
                    } else {
                        ftAnchorImage.setImageResource(R.drawable.woman_1);
                    }
                }
            }
            if (isEditingBg) {
                findViewById(R.id.add_bg_audio).setVisibility(View.GONE);
                findViewById(R.id.bg_info).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.add_ft_audio).setVisibility(View.GONE);
                findViewById(R.id.ft_info).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.play:
                // Preview needs a logged-in user; otherwise the login page opens and nothing is
                // mixed.
                if (!UserInfo.getInstance().isLoggedIn()) {
                    AppUtils.openLoginPage(this);
                    return;
                }
                mixAudio(true);
                break;
            case R.id.export:
                // Playback stops before the login check, so export always silences a running
                // preview.
                stopPlayer();
                if (!UserInfo.getInstance().isLoggedIn()) {
                    ConfirmDialog2 loginDialog = new ConfirmDialog2(this, "温馨提示", "您尚未登录，请先登录!", "登录", "取消");
                    loginDialog.setListener(new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            AppUtils.openLoginPage(AudioMixActivity.this);
                        }

                        @Override
                        public void onCancel() {
                            loginDialog.dismiss();
                        }
                    });
                    loginDialog.show();
                    return;
                }
                // With the feature switch off, export never mixes. The VIP dialog is shown only
                // when AppUtils.isRapidRepeat(500) returns false.
                if (!FeatureSwitch.getInstance(this).isEnabled()) {
                    if (!AppUtils.isRapidRepeat(500)) {
                        VipDialog vipTipDialog = new VipDialog(this);
                        vipTipDialog.show();
                    }
                } else {
                    // A mix made since the last change is reused. decodeToPcm does not open the
                    // progress dialog itself, so it is shown here first. Otherwise mixAudio(false)
                    // mixes and then calls decodeToPcm.
                    if (isReady) {
                        showDialog("处理中...");
                        decodeToPcm();
                    } else {
                        mixAudio(false);
                    }
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.add_bg_audio:
            case R.id.bg_change_audio:
                // The slot is recorded before the permission request because the chosen track
                // comes back later, through onRefresh or onActivityResult, which both read
                // isEditingBg.
                isEditingBg = true;
                AudioSelectActivity.requestStoragePermission(this);
                break;
            case R.id.add_ft_audio:
            case R.id.ft_change_audio:
                isEditingBg = false;
                AudioSelectActivity.requestStoragePermission(this);
                break;
        }
    }
}
