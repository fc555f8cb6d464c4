/*
 * Lets the user add silences, text repeats and a background track around synthesized speech, then
 * preview the result or save it as a work. Buttons, check boxes and the two VolumeView sliders
 * edit setting fields, and those changes clear mixReady. When no current mix exists, Play or Save
 * calls prepareAudio, which starts buildMixedAudio on a worker thread to build FFmpeg concat and
 * volume steps. That work ends in onSynthesizeResult, either directly or through handler12 message
 * 2000, which either previews the mix or runs startSaveFlow. The save posts a "save_file"
 * RefreshEvent, and onRefresh answers it by opening MusicPlayerActivity2 and finishing.
 */
package com.my.banana.ui.tts;

import com.my.banana.common.util.ToastUtil;
import com.my.banana.common.util.PrefsHelper;
import com.my.banana.common.util.NameGenerator;
import com.my.banana.common.util.DurationFormatter;
import com.my.banana.common.util.LrcWriter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.base.download.DownloadManage;
import com.my.banana.base.download.DownloadTask;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.aliyunplayer.AliyunPlayerManager;
import com.my.banana.bl.bizinterface.RequestHelper;
import com.my.banana.bl.bizinterface.model.ParamInfo;
import com.my.banana.bl.bizinterface.model.SynInfos;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.TtsDataDao;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.bl.exportshare.BaseShareExportVoiceDataManage;
import com.my.banana.bl.exportshare.ExportVoiceManager;
import com.my.banana.ffmpeg.FfmpegCMD;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.bl.tts.AnchorManager;
import com.my.banana.character.cache.CoinPayManager;
import com.my.banana.character.cache.PayCallback;
import com.my.banana.pay.payinfo.PayInfoManage;
import com.my.banana.util.share.MusicExporter;
import com.my.banana.Analytics;
import com.my.banana.common.analytics.AnalyticsConfig;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.FeatureSwitch;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.AppUtils;
import com.my.banana.util.crypto.stream.FileDecryptor;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.DialogHelper;
import com.my.banana.ui.bgmusic.SelectMusicActivity;
import com.my.banana.ui.play.MusicPlayerActivity2;
import com.my.utils.strings.StringUtil;
import com.my.widget.VolumeView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;


/**
 * The activity is its own click, seek bar and VolumeView listener: onClick switches on the view
 * id, onStopTrackingTouch seeks the player, and onVolumeChanged with onVolumeTouchEnd store
 * volumes and mark the mix stale.
 */
public class TTsSettingsActivity2 extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, VolumeView.ProgressListener {

    /**
     * startSaveFlow returns early while this is true; the Save branch of onClick sets it to false
     * before each attempt.
     */
    private boolean saveInProgress = false;
    private TextView bgmTitleText;
    /**
     * The work being edited. It comes from the intent's "key_tts_data" extra, is filled in by
     * startSaveFlow and saveTitle, and is replaced by the copy carried in a "save_file" event.
     */
    private TTSData ttsData;
    private View bgmDurLayout;
    private TextView titleText;
    private TextView closeMusicText;
    RelativeLayout voiceLayout, loopIntervalLayout, loopNumLayout;
    LinearLayout loopLayout, musicChooseLayout, bgMusicLayout, secondMusicLayout;
    private CheckBox loopCheck;
    private TextView loopTimesText, loopText;
    private ImageView loopPlusBtn, textLoopMinusBtn;
    private TextView intervalText, offsetDurText, bgmDurText;

    private ImageView intervalPlusBtn, bgmDurPlusBtn;
    private ImageView intervalMinusBtn, offsetPlusBtn;
    private ImageView offsetMinusBtn, bgmDurMinusBtn;
    private TextView bgmContinueTitle, bgmSetTitle, bgmVolTitle;
    private TextView offsetTitle;
    View bgMusicLine, musicLine;

    private TextView volumeHintText;
    private TextView playBtn;
    private ImageView playPauseBtn;
    private SeekBar durSeekBar;
    private TextView playTimeText;
    private TextView totalDurText;

    VolumeView musicVolumeView, textVolumeView;

    /**
     * Number of text repetitions: 1 by default, 1 to 10 through the loop buttons, and recomputed
     * by AppUtils.computeTrimCount in buildMixedAudio when bgmPlayEnd is set, then clamped to at
     * least 1.
     */
    private int loopCount = 1;
    /**
     * Seconds between repetitions as used by the mix, set by prepareAudio to (int) totalTime plus
     * textIntervalSec; e.g. totalTime 3.5 and an interval of 2 give 5.
     */
    private int totalIntervalSec = 0;
    /**
     * Leading silence in seconds for the mix, startTime plus beforeTextTime, set in prepareAudio;
     * the int ...Time fields below are the whole-second values the user edits.
     */
    private float beforeTextSec = 0f;
    /**
     * Read from the "start" and "end" float extras in seconds; a value above 0 makes
     * recomputeDelays zero the matching default delay, and prepareAudio adds it back into the
     * silence.
     */
    float startTime = 0, endTime = 0;
    /**
     * startTime plus endTime, written only by recomputeDelays when either is above 0.
     */
    float totalTime = 0;
    int beforeTextTime = 0;
    int afterTextTime = 0;
    int textIntervalSec = 0;
    /**
     * Trailing silence for the mix, endTime plus afterTextTime once prepareAudio runs; saveTitle
     * and requestSubtitle also pass it on for lyric timing.
     */
    private float afterTextSec = 2;
    private CheckBox bgmPlayEndCheck;
    /**
     * When true the text repeats to fill the background track: buildMixedAudio derives loopCount
     * from both durations and may use the music length as the mix length, and the trailing-time
     * buttons do nothing.
     */
    private boolean bgmPlayEnd = false;
    private CheckBox bgmVolumeCheck;
    /**
     * Picks the second volume in the music filter: true plays the music at 0.28 of its level
     * outside the silence intervals, false keeps one level throughout.
     */
    private boolean bgmVolumeOn = true;
    /**
     * Mirrors AppPreferences.isBackgroundMusic and is re-read in initView, initData and onResume;
     * when false, getMusicVolume returns 0 and buildMixedAudio takes its speech-only branch.
     */
    private boolean bgmEnabled = true;
    private AlertDialog progressDialog;
    /**
     * Set by the Save button when no current mix exists, so onSynthesizeResult goes on to
     * startSaveFlow instead of playing; startSaveFlow and the preview button set it back to false.
     */
    private boolean exportAfterMix = false;
    /**
     * Chosen background track, set by loadBgMusicList and cleared when music is closed;
     * checkUnlocked gates saving on its score, and buildMixedAudio resolves its file path.
     */
    private DownloadTask selectedTask;
    String title;
    /**
     * True once the mix file matches the current settings; setting handlers clear it, and while it
     * is false the preview button rebuilds the mix before playing.
     */
    boolean mixReady = false;
    /**
     * Constructed with the activity on the main thread and with no explicit Looper, so this
     * callback runs there while the mix thread posts to it. Code 1000 re-enables both buttons, 2
     * is the 200 ms progress tick, 100 toasts msg.obj, and 2000 reports a finished speech-only mix
     * as success.
     */
    Handler handler12 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    playPauseBtn.setClickable(true);
                    playBtn.setClickable(true);
                    break;
                case 2:
                    updateProgress();
                    break;
                case 100:
                    String mh = (String) msg.obj;
                    ToastUtil.show(TTsSettingsActivity2.this, mh);
                    break;
                case 2000:
                    onSynthesizeResult(0, 1111);
                    break;
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing for a
            // plain Handler.
            return false;
        }

    });

    /**
     * Binds views and listeners; onCreate runs it before initData, which writes to many of these
     * views.
     */
    private void initView() {
        bgmEnabled = AppPreferences.getInstance().isBackgroundMusic();
        AnalyticsConfig.getInstance().load();
        musicChooseLayout = findViewById(R.id.ttssettings_musicchoose_layout);
        closeMusicText = findViewById(R.id.m_close_music_tv);
        bgmTitleText = findViewById(R.id.ttssettings_bgmusic_title);
        musicLine = findViewById(R.id.m_music_line);
        musicChooseLayout.setOnClickListener(this);
        closeMusicText.setOnClickListener(this);
        RelativeLayout loopLayout1 = findViewById(R.id.m_loop_rl);
        loopLayout = findViewById(R.id.m_loop_ll);
        loopText = findViewById(R.id.m_loop_tv);
        loopCheck = findViewById(R.id.m_loop_cb);
        loopNumLayout = findViewById(R.id.m_loop_num_rl);
        loopTimesText = findViewById(R.id.textLoop_times);
        loopPlusBtn = findViewById(R.id.text_loop_time_plus);
        textLoopMinusBtn = findViewById(R.id.text_loop_time_minus);
        loopIntervalLayout = findViewById(R.id.m_loop_invl_rl);
        intervalText = findViewById(R.id.text_intvl_dur);
        intervalPlusBtn = findViewById(R.id.text_intvl_time_plus);
        intervalMinusBtn = findViewById(R.id.text_intvl_time_minus);
        offsetTitle = findViewById(R.id.text_offset_title);
        offsetDurText = findViewById(R.id.text_offset_dur);
        offsetPlusBtn = findViewById(R.id.text_offset_time_plus);
        offsetMinusBtn = findViewById(R.id.text_offset_time_minus);
        bgmContinueTitle = findViewById(R.id.bgm_dur_title);
        bgmDurLayout = findViewById(R.id.bgm_dur);
        bgmDurText = findViewById(R.id.bgm_dur_dur);
        bgmDurPlusBtn = findViewById(R.id.bgm_dur_time_plus);
        bgmDurMinusBtn = findViewById(R.id.bgm_dur_time_minus);

        secondMusicLayout = findViewById(R.id.m_second_music_ll);
        voiceLayout = findViewById(R.id.m_voice_rl);
        bgMusicLayout = findViewById(R.id.m_bg_music_ll);
        bgMusicLine = findViewById(R.id.m_bg_music_line);
        bgmSetTitle = findViewById(R.id.bgm_set_title);
        bgmVolTitle = findViewById(R.id.bgm_vol__set_title);
        bgmTitleText.setText(AppPreferences.getInstance().getBackgroundMusicName());

        titleText = findViewById(R.id.m_title_tv);
        titleText.setText("添加背景音乐");
        loopCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Checking shows the loop panel, refreshes its numbers from the fields and turns
                // bgmPlayEnd on. Unchecking hides the panel and restores one loop, 2 s before and
                // after, no interval, the quieter-music option on and bgmPlayEnd off.
                if (isChecked) {
                    loopLayout.setVisibility(View.VISIBLE);
                    //update UI
                    intervalText.setText(textIntervalSec + "");
                    offsetDurText.setText(beforeTextTime + "");
                    bgmDurText.setText(afterTextTime + "");
                    bgmVolumeCheck.setChecked(bgmVolumeOn);
                    mixReady = false;
                    bgmPlayEnd = true;
                    loopText.setText("文本循环已开启");
                } else {
                    loopLayout.setVisibility(View.GONE);
                    //restore settings
                    loopCount = 1;
                    beforeTextTime = 2;
                    textIntervalSec = 0;
                    afterTextTime = 2;
                    mixReady = false;
                    bgmVolumeOn = true;
                    bgmPlayEnd = false;
                    loopText.setText("文本循环已关闭");
                }
                // Either way the old mix no longer fits, so the player is released and the times
                // are reset.
                updatePlayState(2);
            }
        });

        bgmPlayEndCheck = findViewById(R.id.bgm_play_end_btn);
        bgmPlayEndCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                bgmPlayEnd = isChecked;
                mixReady = false;
                updatePlayState(2);
                // Unchecked: the user sets the count and trailing time again, starting from one
                // loop, so the interval row ends up hidden until plus raises the count. Checked:
                // both come from the track, so those rows hide and the interval row shows.
                if (!isChecked) {
                    loopNumLayout.setVisibility(View.VISIBLE);
                    bgmDurLayout.setVisibility(View.VISIBLE);
                    loopCount = 1;
                    loopTimesText.setText("1");
                    if (loopCount > 1) {
                        loopIntervalLayout.setVisibility(View.VISIBLE);
                    } else {
                        loopIntervalLayout.setVisibility(View.GONE);
                    }
                } else {
                    loopIntervalLayout.setVisibility(View.VISIBLE);
                    loopNumLayout.setVisibility(View.GONE);
                    bgmDurLayout.setVisibility(View.GONE);
                }

                // Without trim offsets the leading delay goes back to 2 s and the trailing one is
                // parsed back from its text, e.g. "3" gives 3; with offsets, recomputeDelays sets
                // them.
                if (!(startTime > 0) && !(endTime > 0)) {
                    //restore
                    beforeTextTime = 2;
                    offsetDurText.setText(beforeTextTime + "");
                    offsetTitle.setText(getString(R.string.tts_play_delay, beforeTextTime, "文本"));
                    afterTextTime = Integer.parseInt(bgmDurText.getText().toString());
                } else {
                    recomputeDelays();
                }

            }
        });

        TextView title = (TextView) findViewById(R.id.btts_volume_title);
        title.setText(R.string.tts_volume);
        bgmVolumeCheck = findViewById(R.id.bgm_vol_check);
        bgmVolumeCheck.setChecked(bgmVolumeOn);
        bgmVolumeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                bgmVolumeOn = isChecked;
                mixReady = false;
                updatePlayState(2);
            }
        });

        findViewById(R.id.m_back_iv).setOnClickListener(this);
        volumeHintText = findViewById(R.id.tts_volume_hint);

        playBtn = findViewById(R.id.play_btn);
        playBtn.setOnClickListener(this);
        AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(
                R.drawable.tts_play_anim);
        playPauseBtn = findViewById(R.id.play_pb_btn);
        playPauseBtn.setOnClickListener(this);
        durSeekBar = findViewById(R.id.dur_bar);
        durSeekBar.setOnSeekBarChangeListener(this);
        playTimeText = findViewById(R.id.play_dur);
        totalDurText = findViewById(R.id.total_dur);

        // Both sliders report to onVolumeChanged with their type string, "music" or "text", which
        // picks the preference to write.
        musicVolumeView = findViewById(R.id.m_music_view);
        musicVolumeView.setType("music");
        musicVolumeView.setEnbleTouch("able");
        musicVolumeView.setProgressListener(this);
        textVolumeView = findViewById(R.id.m_text_view);
        textVolumeView.setType("text");
        textVolumeView.setEnbleTouch("able");
        textVolumeView.setProgressListener(this);
        loopPlusBtn.setOnClickListener(this);
        textLoopMinusBtn.setOnClickListener(this);
        intervalPlusBtn.setOnClickListener(this);
        intervalMinusBtn.setOnClickListener(this);
        offsetPlusBtn.setOnClickListener(this);
        offsetMinusBtn.setOnClickListener(this);
        bgmDurPlusBtn.setOnClickListener(this);
        bgmDurMinusBtn.setOnClickListener(this);
    }

    /**
     * Names the work after up to the first 10 characters of its text, e.g. a 25-character text
     * gives characters 0 to 9. It then runs saveTitle and clearEmptyUrls, which ends in
     * saveToDatabase.
     */
    private void saveVoiceTitle() {
        title = ttsData.text.substring(0, Math.min(ttsData.text.length(), 10));

        // An empty title stops the save here and only shows a toast.
        if (StringUtil.isEmpty(title)) {
            ToastUtil.show(this, "请添加名称!");
        } else {
            title = StringUtil.removeExtension(title);
            ttsData.title = title;
            // true makes saveTitle read the duration from the finished mix file, so the mix must
            // exist by now.
            saveTitle(true);
            clearEmptyUrls();
        }
    }

    /**
     * Sets the icon and music URLs to the empty string whenever StringUtil.isEmpty accepts them,
     * then stores the work; this is the last step of saveVoiceTitle.
     */
    private void clearEmptyUrls() {
        if (StringUtil.isEmpty(ttsData.iconurl)) {
            ttsData.iconurl = "";
        }
        if (StringUtil.isEmpty(ttsData.musicurl)) {
            ttsData.musicurl = "";
        }
        saveToDatabase();
    }

    /**
     * Common end of a mix: re-enables both buttons and closes the progress dialog. On returnCode 0
     * it writes the mix into mixPcmFileName and continues to saving or preview. Any other code
     * logs analytics with both arguments and shows a failure toast through handler12 code 100.
     */
    private void onSynthesizeResult(int returnCode, long commandOutput) {

        playBtn.setClickable(true);
        if (progressDialog != null) progressDialog.dismiss();
        playPauseBtn.setClickable(true);
        if (returnCode == 0) {
            // These branches follow the same tests that chose mixPcmFileName's form in
            // buildMixedAudio: PCM sources get PCM, either mix switch gets a straight mp3 copy,
            // and anything else goes through FileDecryptor.convert.
            if (ttsData.rawPcmFileName.endsWith("pcm")) {
                FfmpegCMD.toPcm(StoragePaths.getMixMp3Path(), ttsData.mixPcmFileName, null);
            } else {
                if (FeatureSwitch.getInstance().isMixAllowed() || FeatureSwitch.getInstance().isLegacyMix()) {
                    try {
                        FileUtil.copyFileContent(new File(StoragePaths.getMixMp3Path()), new File(ttsData.mixPcmFileName));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    FileDecryptor.convert(StoragePaths.getMixMp3Path(), ttsData.mixPcmFileName);
                }
            }
            // exportAfterMix means Save started this mix; otherwise the mix is marked current and
            // played from the shared mix mp3 path.
            if (exportAfterMix) {
                if (selectedTask != null)
                    ttsData.bgMusicName = selectedTask.name;
                startSaveFlow();
            } else {
                mixReady = true;
                // State 0 reads the player duration before playAudio starts anything; onPrepared
                // sets the duration and seek maximum again.
                updatePlayState(0);
                playAudio(StoragePaths.getMixMp3Path());
            }
        } else {
            Analytics.onEvent(TTsSettingsActivity2.this, "sysc_text", "sysc_text: " + ttsData.text);
            Analytics.onEvent(TTsSettingsActivity2.this, "sysc_fail", "sysc_fail: returnCode==" + String.valueOf(returnCode) + ";;;commandOutput==" + commandOutput);
            Message message = new Message();
            String ex = "合成失败";
            message.obj = ex;
            message.what = 100;
            handler12.sendMessage(message);
        }
    }

    /**
     * time is in seconds. Below 3600 the first three characters are cut, dropping the hour and its
     * separator; if du_format renders "00:01:15", 75 gives "01:15".
     */
    private String formatTime(int time) {
        int sec = time % 60;
        int totalMin = time / 60;
        int hour = totalMin / 60;
        // e.g. 3725 gives sec 5, totalMin 62, hour 1 and min 2; being at least 3600, it keeps the
        // hour part.
        int min = totalMin - (hour * 60);
        String secStr = sec < 10 ? ("0" + sec) : String.valueOf(sec);
        String minStr = min < 10 ? ("0" + min) : String.valueOf(min);
        String hourStr = hour < 10 ? ("0" + hour) : String.valueOf(hour);
        // du_format receives hour, minute and second strings in that order, each padded to at
        // least two digits above.
        String text = String.format(MyApplication.getInstance().getString(
                R.string.du_format), hourStr, minStr, secStr);
        if (time < 3600) {
            return text.substring(3);
        }

        return text;
    }

    /**
     * Opens the screen with request code 1000 and the work serialized under "key_tts_data"; this
     * helper sets no "start" or "end" extras, so onCreate reads 0 for both. Any exception is
     * printed and swallowed.
     */
    public static void start(Activity context, TTSData ttsData) {
        try {
            Intent intent = new Intent(context, TTsSettingsActivity2.class);
            intent.putExtra("key_tts_data", ttsData);
            context.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the work through FeatureSwitch and TtsDataDao, then posts a "save_file" RefreshEvent
     * on the "refresh" tag. This activity is registered for that tag, so its own onRefresh
     * receives the event, closes the dialog and opens the player screen.
     */
    private void saveToDatabase() {
        FeatureSwitch.getInstance().save(ttsData);
        TtsDataDao.getInstance(this).save(ttsData);
        RefreshEvent refreshEvent = new RefreshEvent("save_file");
        refreshEvent.setTtsData(ttsData);
        RxBus.get().post("refresh", refreshEvent);
        Analytics.onEvent(TTsSettingsActivity2.this, "Click_Save", "-----保存222-------");

    }

    /**
     * Runs after initView. It deletes the last run's temp mp3s, makes sure the 60 s delay clip
     * exists (delay clips are named in tenths of a second, hence 600.mp3), stamps the work with
     * fresh time values and derives default delays.
     */
    private void initData() {

        clearTempFiles();
        if (!FileUtil.isExistingFile(StoragePaths.getSignDir() + ".delay/600.mp3")) {
            AppUtils.createDelayAudioFile(60);
        }


        String bgMusicName = AppPreferences.getInstance().getBackgroundMusicName();
        ttsData.time = NameGenerator.generateTime();
        ttsData.filetime = NameGenerator.generateFileTime();

        // Trim offsets go through recomputeDelays; otherwise the defaults are 2 s before, 2 s
        // after and 5 s between loops.
        if (startTime > 0 || endTime > 0) {
            recomputeDelays();
        } else {
            //restore
            beforeTextTime = 2;
            afterTextTime = 2;
            textIntervalSec = 5;
        }
        // With no stored music name, or one equal to the R.string.empty text, delays on sides
        // without a trim offset drop to 0 and the music controls hide.
        if (StringUtil.isEmpty(bgMusicName) || getString(R.string.empty).equals(bgMusicName)) {
            if (startTime == 0) {
                beforeTextTime = 0;
            }
            if (endTime == 0) {
                afterTextTime = 0;
            }
            AppPreferences.getInstance().setIsBackgroundMusic(false);
            secondMusicLayout.setVisibility(View.GONE);
            bgMusicLayout.setVisibility(View.GONE);
            bgMusicLine.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.GONE);
        } else {
            AppPreferences.getInstance().setIsBackgroundMusic(true);
        }

        // Shows the delay and interval values just derived.
        restoreSettingsUi();
        bgmEnabled = AppPreferences.getInstance().isBackgroundMusic();
        if (bgmEnabled) {
            loadBgMusicList();
        }
        // A work without a raw speech file cannot be mixed, so the screen closes after a toast,
        // and the volume reset below is skipped.
        if (ttsData.rawPcmFileName == null) {
            ToastUtil.show(this, "合成异常，请先检查是否授予权限，然后重新合成!");
            finish();
            return;
        }
        showDuration();
        // Both volumes restart at 1.0, which gives buildMixedAudio a text gain of exactly 10 (1 ×
        // 9 + 1), so the speech-only branch plainly copies until a slider moves.
        AppPreferences.getInstance().setBackgroundMusicVolume(1f);
        AppPreferences.getInstance().setTextVolume(1f);
    }


    /**
     * Syncs the player controls to a state: 0 means playback started, 1 means paused and 2 means
     * stopped with the player released. Any other value only clears the seek bar.
     */
    final void updatePlayState(int state) {
        int duration = -1;
        switch (state) {
            case 1:
                playPauseBtn.setImageResource(R.drawable.btn_play_black);
                break;
            case 0:
                // Math.toIntExact throws ArithmeticException if the duration does not fit in an
                // int.
                duration = Math.toIntExact(AliyunPlayerManager.getInstance().getDuration());
                playTimeText.setText(formatTime(0));
                totalDurText.setText(DurationFormatter.format(duration));
                durSeekBar.setProgress(0);
                durSeekBar.setMax(duration);
                playPauseBtn.setImageResource(R.drawable.btn_pause_black);
                break;
            case 2:
                AliyunPlayerManager.getInstance().release();
                playTimeText.setText("00:00");

                // showDuration reads the length of the synthesized sample file, not of the mix.
                showDuration();
                durSeekBar.setProgress(0);
                playPauseBtn.setImageResource(R.drawable.btn_play_black);
                break;
        }
        // Runs for every state, pause included.
        durSeekBar.setProgress(0);
    }

    /**
     * Passes the track, the concatenated speech, the length string, the volume filter, the text
     * gain and the output path to FfmpegCMD.mixAudio; its success callback reports returnCode 0 to
     * onSynthesizeResult.
     */
    private void mixAndExport(String musicFilePath, String channelSourcePath, String shortestAvoidance, String enableSenti, String textVolume, String result) {
        FfmpegCMD.mixAudio(musicFilePath, channelSourcePath, shortestAvoidance, enableSenti, textVolume, result, new LoginListener() {
            @Override
            public void onSuccess(String token) {
                onSynthesizeResult(0, 3001);

            }
        });

    }

    /**
     * Adds the trim offsets to the user's whole-second settings, e.g. startTime 1.5 and 2 s before
     * give beforeTextSec 3.5. It runs on the main thread and opens the progress dialog that
     * onSynthesizeResult or buildMixedAudio's error path closes.
     */
    private void prepareAudio() {
        beforeTextSec = startTime + beforeTextTime;
        totalIntervalSec = (int) totalTime + textIntervalSec;
        afterTextSec = endTime + afterTextTime;
        progressDialog = DialogHelper.showProgressDialog(this, "音频处理中，请稍候");


        // One delay clip is requested for each length; buildMixedAudio later refers to them in
        // tenths of a second, e.g. 3.5 s as .delay/35.mp3.
        AppUtils.createDelayAudioFile(beforeTextSec);
        AppUtils.createDelayAudioFile(totalIntervalSec);
        AppUtils.createDelayAudioFile(afterTextSec);

        try {
            // && binds tighter than ||, so this holds when nothing needs mixing (no track, one
            // loop, no silences, no fill-to-end, music volume 0) or when no music name is stored.
            // It clears mixPcmFileName and, for a preview, marks the mix ready, yet the mix thread
            // below still starts.
            if (selectedTask == null &&
                    loopCount == 1 && beforeTextSec <= 0 && afterTextSec <= 0 && !bgmPlayEnd && getMusicVolume() == 0
                    || AppPreferences.getInstance().getBackgroundMusicName().equals("")
            ) {
                ttsData.mixPcmFileName = null;
                if (!exportAfterMix) {
                    mixReady = true;
                }
            }
            // buildMixedAudio runs on another thread, so exceptions thrown there are not caught by
            // this try.
            startMixThread();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Strips the extension, then all line breaks and spaces, into ttsData.title. It picks a file
     * name that no saved work uses, moves any existing works mp3 to it, stamps a new filetime,
     * then writes the lyric file or requests subtitles.
     */
    private void saveTitle(boolean setPlayTime) {
        title = StringUtil.removeExtension(title);
        //视频名称去除回车键、空格等字符
        ttsData.title = title.replaceAll("\n", "").replaceAll("\r", "").replaceAll(" ", "");

        TtsDataDao ttsDataDao = TtsDataDao.getInstance(this);
        ArrayList<TTSData> listDatas = ttsDataDao.getTtsList(UserInfo.getInstance().userId);
        String baseName = title;
        int count = 0;
        // Each clash with a saved mp3worksName bumps the suffix and restarts the scan through i =
        // -1. With abc.mp3 and abc_1.mp3 saved, the title goes abc, abc_1, then abc_2, which no
        // entry matches.
        for (int i = 0; i < listDatas.size(); i++) {
            if (i < 0) {
                i = 0;
            }
            String mp3Name = listDatas.get(i).mp3worksName;
            if (mp3Name != null && mp3Name.equals(title + ".mp3")) {
                count++;
                title = String.format("%s_%s", baseName, count);
                i = -1;
            }
        }


        // The deduplicated title names only this moved file; mp3worksName below is built from
        // ttsData.title and the fresh filetime.
        if (ttsData.getMp3worksPath() != null) {
            File banana = new File(StoragePaths.getExternalBananaDir());
            if (!banana.exists()) {
                banana.mkdirs();
            }
            String destPath = StoragePaths.getWorksDir();
            FileUtil.moveFile(ttsData.getMp3worksPath(), destPath + title + ".mp3");
        }
        ttsData.filetime = NameGenerator.generateFileTime();
        ttsData.mp3worksName = String.format("%s.mp3", ttsData.title + "_" + ttsData.filetime);

        if (setPlayTime) {
            // Stored as the raw getMetadataDuration value, which other code in this class divides
            // by 1000 to get seconds.
            ttsData.duration = AliyunPlayerManager.getInstance().getMetadataDuration(StoragePaths.getMixMp3Path()).longValue();
        }

        String isSrt = AppPreferences.getInstance().getIsSrt();
        // A ';' in voiceName marks several voices; startSaveFlow's fee lookup also splits on it.
        boolean isMuti = ttsData.voiceName.contains(";");
        ttsData.lrcFileName = StoragePaths.getVoiceDataDir() + ttsData.filetime + "lrc.lrc";
        File lrcFile = new File(ttsData.lrcFileName);
        // For one voice with isSrt other than "0", isSrt "1" with a stored audioUrl asks the
        // server for subtitles, and anything else writes lyrics locally. Several voices or isSrt
        // "0" write locally only when no lyric file exists yet.
        if (!isMuti && !isSrt.equals("0")) {
            String audioUrl = (String) PrefsHelper.get(this, "audioUrl", "");
            if (!isSrt.equals("1") || StringUtil.isEmpty(audioUrl)) {
                if (ttsData.text != null) {
                    // The |&| separators are left out of the counted length and become ideographic
                    // full stops in the lyric text.
                    ttsData.textLength = ttsData.text.replaceAll("\\|&\\|", "").length();
                    String text = ttsData.text.replaceAll("\\|&\\|", "。");
                    LrcWriter.write(ttsData.lrcFileName, loopCount, beforeTextSec, totalIntervalSec, afterTextSec, text, ttsData.duration);
                }
            } else {
                requestSubtitle(audioUrl);
            }
        } else if (ttsData.text != null && !lrcFile.exists()) {
            ttsData.textLength = ttsData.text.replaceAll("\\|&\\|", "").length();
            String text = ttsData.text.replaceAll("\\|&\\|", "。");
            LrcWriter.write(ttsData.lrcFileName, loopCount
                    , beforeTextSec, totalIntervalSec, afterTextSec, text, ttsData.duration);
        }
    }


    // Concatenates delays and text audio, then mixes the result with the background music.
    private synchronized void buildMixedAudio() {
        // Music level is scaled by 0.63. Text level becomes the dB figure given to FFmpeg: above 1
        // it is 1.3v + 9, in (0, 1] it is 9v + 1, and 0 stays 0. For example, 0.5 gives 5.5, 1
        // gives 10 and 2.5 gives 12.25.
        float musicVol = (float) (getMusicVolume() * .63);
        float textVol = getTextVolume();
        if (textVol > 1) {
            textVol = 1.3f * textVol + 9;
        } else if (textVol > 0) {
            textVol = textVol * 9 + 1;
        }

        // filetime must be set here because it names the mix file next.
        if (AppUtils.isBlank(ttsData.filetime)) {
            ttsData.time = NameGenerator.generateTime();
            ttsData.filetime = NameGenerator.generateFileTime();
        }

        // The mix file's form follows the source: .pcm for PCM speech, a dot-prefixed .mp3 under
        // either mix switch, otherwise .mykj; onSynthesizeResult fills it to match.
        if (ttsData.rawPcmFileName.endsWith("pcm")) {
            ttsData.mixPcmFileName = String.format("%s%smix.pcm", StoragePaths.getVoiceDataDir(), ttsData.filetime);
        } else {
            if (FeatureSwitch.getInstance().isLegacyMix() || FeatureSwitch.getInstance().isMixAllowed()) {
                ttsData.mixPcmFileName = String.format("%s%smix.mp3", StoragePaths.getVoiceDataDir(), "." + ttsData.filetime);
            } else {
                ttsData.mixPcmFileName = String.format("%s%smix.mykj", StoragePaths.getVoiceDataDir(), ttsData.filetime);
            }
        }

        // The stored background path is "name;path". It wins when its name matches the selected
        // task; otherwise the task's own localPath is used, which both format branches pick.
        String musicPath = null;
        if (selectedTask != null) {
            String savePathStr = AppPreferences.getInstance().getBackgroundMusicPath();
            String[] path = savePathStr.split(";");
            if (path[0].equals(selectedTask.name)) {
                musicPath = path[1];
            } else {
                if ("mp3".equalsIgnoreCase(selectedTask.extension) || (StringUtil.isNotEmpty(selectedTask.localPath) && selectedTask.localPath.endsWith("mp3"))) {
                    musicPath = selectedTask.localPath;
                } else {
                    musicPath = selectedTask.localPath;
                }
            }
        }

        // No path, or the bundled track, resolves to diamond.mp3 in the music folder, copied from
        // raw resources the first time it is missing.
        if (StringUtil.isEmpty(musicPath) || musicPath.contains("diamond.mp3") || musicPath.contains("diamond.wav")) {
            musicPath = StoragePaths.getMusicDir() + "diamond.mp3";
            File lottery = new File(musicPath);
            if (!lottery.exists()) {
                FileUtil.copyRawResource(this, R.raw.diamond, "diamond.mp3", StoragePaths.getMusicDir());
            }

        }
        // Paths tagged with a format in parentheses are rewritten in place: decoded to tmp.pcm,
        // then encoded back to the same path.
        if (musicPath.contains("(flac)") || musicPath.contains("(wav)") || musicPath.contains("(aac)") || musicPath.contains("(wma)")
                || musicPath.contains("(m4a)") || musicPath.contains("(ogg)")) {
            FfmpegCMD.toPcm(musicPath, StoragePaths.getMusicDir() + "tmp.pcm", null);
            FfmpegCMD.pcmToMp3(StoragePaths.getMusicDir() + "tmp.pcm", musicPath, null);
        }
        // A path not ending in mp3 is transcoded once to path + ".mp3", and later runs reuse that
        // file; e.g. song.flac becomes song.flac.mp3.
        if (!musicPath.endsWith("mp3")) {
            File musicFile = new File(musicPath + ".mp3");
            if (!musicFile.exists()) {
                FfmpegCMD.transcode(musicPath, musicPath + ".mp3", null);
                musicPath = musicPath + ".mp3";
            } else {
                musicPath = musicPath + ".mp3";
            }
        }

        // A length of zero seconds means the track could not be read. The code shows the toast
        // through handler12, closes the dialog, leaves the mix stale, re-enables the buttons and
        // stops.
        long musicDuration = AliyunPlayerManager.getInstance().getMetadataDuration(musicPath) / 1000;
        if (musicDuration == 0) {
            Message message = new Message();
            String ex = "音乐损坏或该格式不支持，请重新导入或换首歌";
            message.obj = ex;
            message.what = 100;
            handler12.sendMessage(message);
            progressDialog.dismiss();
            mixReady = false;
            handler12.sendEmptyMessage(1000);
            return;
        }

        // contentMp3 is the speech as mp3: PCM is encoded and then transcoded, the pcm-source
        // switch copies the file, and anything else is converted by FileDecryptor.
        if (ttsData.rawPcmFileName.endsWith("pcm")) {
            FfmpegCMD.pcmToMp3(ttsData.rawPcmFileName, StoragePaths.getMusicDir() + "temp.mp3", null);
            FfmpegCMD.transcode(StoragePaths.getMusicDir() + "temp.mp3", StoragePaths.getContentMp3Path(), null);
            FileUtil.deleteIfExists(StoragePaths.getMusicDir() + "temp.mp3");
        } else if (FeatureSwitch.getInstance().isPcmSource()) {
            FileUtil.copyFile(ttsData.rawPcmFileName, StoragePaths.getContentMp3Path());
        } else {
            FileDecryptor.convert(ttsData.rawPcmFileName, StoragePaths.getContentMp3Path());
        }

        // With fill-to-end, the loop count comes from the speech and track durations plus the
        // three silences; the clamp below keeps it at least 1, also when that call throws.
        if (bgmPlayEnd) {
            try {
                loopCount = AppUtils.computeTrimCount(AliyunPlayerManager.getInstance().getMetadataDuration(StoragePaths.getContentMp3Path()), AliyunPlayerManager.getInstance().getMetadataDuration(musicPath), beforeTextSec, totalIntervalSec, afterTextSec);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (loopCount < 1) {
            loopCount = 1;
        }
        // list is a '|'-joined concat list. trim collects between() terms and starts as the
        // four-character "'if(", so a length above 4 means a term is present and the next one
        // needs '+'.
        String list = "";
        long contentMp3Duration = AliyunPlayerManager.getInstance().getMetadataDuration(StoragePaths.getContentMp3Path()) / 1000;
        long offset = 0;
        long end = 0;
        String trim = "'if(";
        // Speech-only branch: [leading silence] | speech | [trailing silence], with loops not
        // applied; e.g. 2 s before and none after give .delay/20.mp3|content.
        if (!bgmEnabled || AppPreferences.getInstance().getBackgroundMusicName().equals("")) {
            if (beforeTextSec > 0) {
                list = StoragePaths.getSignDir() + ".delay/" + (int) (beforeTextSec * 10) + ".mp3";
            }
            if (StringUtil.isEmpty(list)) {
                list = StoragePaths.getContentMp3Path();
            } else {
                list = list + "|" + StoragePaths.getContentMp3Path();
            }
            if (afterTextSec > 0) {
                list = list + "|" + StoragePaths.getSignDir() + ".delay/" + (int) (afterTextSec * 10) + ".mp3";

            }
            FfmpegCMD.concatAudio(list, StoragePaths.getCombineMp3Path(), null);


            // A gain of 10 is what volume 1.0 maps to, so the file is copied unchanged. Other
            // gains go through setVolume, with 0 sent as "0.1". Each path posts 2000 once its
            // output is written.
            if (textVol == 10) {
                try {
                    FileUtil.copyFileContent(new File(StoragePaths.getCombineMp3Path()), new File(StoragePaths.getMixMp3Path()));
                    handler12.sendEmptyMessage(2000);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                FfmpegCMD.setVolume(StoragePaths.getCombineMp3Path(), StoragePaths.getMusicDir() + "temp.mp3", textVol == 0 ? "0.1" : textVol + "dB", null);
                FfmpegCMD.transcode(StoragePaths.getMusicDir() + "temp.mp3", StoragePaths.getMixMp3Path(), new LoginListener() {
                    @Override
                    public void onSuccess(String token) {
                        handler12.sendEmptyMessage(2000);
                        FileUtil.deleteIfExists(StoragePaths.getMusicDir() + "temp.mp3");
                    }
                });

            }
            // This branch returns without calling mixAndExport.
            return;
        }

        // Music branch: silence stretches become between() terms in seconds. E.g. 2 s before, 2
        // loops, 3 s interval, 10 s speech and 2 s after give the list
        // delay/20|content|delay/30|content|delay/20 and terms (0,2), (13,16) and (26,28).
        if (beforeTextSec > 0) {
            offset = (long) beforeTextSec;
            list = StoragePaths.getSignDir() + ".delay/" + (int) (beforeTextSec * 10) + ".mp3";
            trim += "between(t\\,0\\," + offset + "\\)";
            end = offset;
        }
        // The last pass adds only speech. Earlier passes add speech plus an interval clip when
        // there is an interval, with even passes placing the term one second later; with no
        // interval they add speech alone.
        for (int i = 0; i < loopCount; i++) {
            if (i == loopCount - 1) {
                if (StringUtil.isEmpty(list)) {
                    list = StoragePaths.getContentMp3Path();
                } else {
                    list = list + "|" + StoragePaths.getContentMp3Path();
                }
                end = offset + contentMp3Duration;
            } else {
                if (totalIntervalSec > 0) {
                    list = StringUtil.isEmpty(list) ? "" : (list + "|");
                    list = list + StoragePaths.getContentMp3Path() + "|" + StoragePaths.getSignDir() + ".delay/" + (totalIntervalSec * 10) + ".mp3";
                    if ((i % 2 == 0)) {
                        offset = end + contentMp3Duration + 1;
                    } else {
                        offset = end + contentMp3Duration;
                    }
                    end = offset + totalIntervalSec;
                    trim += trim.length() > 4 ? "+" : "";
                    trim += "between(t\\," + offset + "\\," + end + "\\)";
                    offset = end;
                } else {
                    end += (contentMp3Duration);
                    offset = end;
                    // With no interval and nothing queued yet, the delay clip named 1.mp3 goes
                    // first.
                    list = StringUtil.isEmpty(list) ? StoragePaths.getSignDir() + ".delay/" + 1 + ".mp3|" + StoragePaths.getContentMp3Path() :
                            (list + "|" + StoragePaths.getContentMp3Path());
                }
            }
        }
        // end is a long, so end += afterTextSec drops the fraction; e.g. end 26 and 2.5 s give 28.
        if (afterTextSec > 0) {
            list += "|" + StoragePaths.getSignDir() + ".delay/" + (int) (afterTextSec * 10) + ".mp3";
            offset = end;
            end += afterTextSec;
            trim += trim.length() > 4 ? "+" : "";
            trim += "between(t\\," + offset + "\\," + end + "\\)";
        }
        FfmpegCMD.concatAudio(list, StoragePaths.getCombineMp3Path(), null);

        // mixDuration and musicDuration are both whole seconds; the fallback filter spans the
        // whole mix when no silence term exists.
        long mixDuration = AliyunPlayerManager.getInstance().getMetadataDuration(StoragePaths.getCombineMp3Path()) / 1000;
        String vol = "";
        // In the FFmpeg expression if(cond, a, b), a applies inside any silence and b during
        // speech. With this option on and musicVol 0.63, speech plays over 0.1764, formatted
        // "#.##" as 0.18.
        if (bgmVolumeOn) {
            vol = "\\," + musicVol + "\\," + AppUtils.formatDecimal("#.##", "" + musicVol * 0.28) + ")'";
        } else {
            vol = "\\," + musicVol + "\\," + musicVol + ")'";
        }
        String filter = trim.length() > 4 ? trim + vol : ("'if(between(t\\,0\\," + mixDuration + "\\)" + vol);
        // The length string uses the speech length when speech outlasts the track; otherwise it
        // uses the track length under fill-to-end and the speech length without it, as "00:" plus
        // seconds, e.g. "00:95".
        if (mixDuration > musicDuration) {
            String shortestTime = "00:" + mixDuration;
            mixAndExport(musicPath, StoragePaths.getCombineMp3Path(), shortestTime, filter, textVol == 0 ? "0" : textVol + "dB", StoragePaths.getMixMp3Path());
        } else {
            String shortestTime = bgmPlayEnd ? "00:" + musicDuration : "00:" + mixDuration;
            mixAndExport(musicPath, StoragePaths.getCombineMp3Path(), shortestTime, filter, textVol == 0 ? "0" : textVol + "dB", StoragePaths.getMixMp3Path());
        }

    }

    /**
     * Re-derives delays for the current bgmEnabled. With music: 2 s before unless a start trim
     * exists, and 0 or 2 s after depending on an end trim. Without: those delays drop to 0, loops
     * return to 1 and the music rows hide. onResume calls this every time.
     */
    private void refreshMusicUi() {
        if (bgmEnabled) {
            if (startTime == 0) {
                beforeTextTime = 2;
                offsetDurText.setText(beforeTextTime + "");
                offsetTitle.setText(getString(R.string.tts_play_delay, beforeTextTime, "文本"));
            }
            if (endTime > 0) {
                afterTextTime = 0;
            } else {
                afterTextTime = 2;
            }
            bgmContinueTitle.setText(getString(R.string.bgm_continue_dur, afterTextTime + ""));
            bgmDurText.setText(afterTextTime + "");
            secondMusicLayout.setVisibility(View.VISIBLE);
            bgMusicLayout.setVisibility(View.VISIBLE);
            voiceLayout.setVisibility(View.VISIBLE);
            // setChecked fires bgmVolumeCheck's listener when the state changes, which also clears
            // mixReady.
            bgmVolumeCheck.setChecked(true);
            musicVolumeView.setEnbleTouch("able");
        } else {
            if (startTime == 0) {
                beforeTextTime = 0;
                offsetDurText.setText(beforeTextTime + "");
                offsetTitle.setText(getString(R.string.tts_play_delay, beforeTextTime, "文本"));
            }
            if (endTime == 0) {
                afterTextTime = 0;
                bgmDurText.setText(afterTextTime + "");
                bgmContinueTitle.setText(getString(R.string.bgm_continue_dur, afterTextTime + ""));
            }
            loopCount = 1;
            secondMusicLayout.setVisibility(View.GONE);
            bgmVolumeCheck.setChecked(false);
            bgMusicLayout.setVisibility(View.GONE);
            bgMusicLine.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.GONE);
            musicVolumeView.setEnbleTouch("enable");
        }
    }

    /**
     * Self-rescheduling 200 ms tick driven by message 2; it stops once the player reports it is
     * released. Position is in milliseconds and shown in seconds.
     */
    private void updateProgress() {
        if (!AliyunPlayerManager.getInstance().isReleased()) {
            playTimeText.setText(formatTime(AliyunPlayerManager.getInstance().getCurrentPosition() / 1000));
            durSeekBar.setProgress(AliyunPlayerManager.getInstance().getCurrentPosition());
            Message message = handler12.obtainMessage(2);
            handler12.sendMessageDelayed(message, 200);
        }

    }

    /**
     * A new thread starts on each call; buildMixedAudio is synchronized on the activity, so
     * overlapping requests run one after another.
     */
    private void startMixThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                buildMixedAudio();
            }
        }).start();
    }

    /**
     * Toggles the player: when released it starts the file, when paused it resumes, and otherwise
     * it pauses. onPrepared starts the progress tick and sizes the seek bar; onCompletion releases
     * the player and resets the controls.
     */
    private void playAudio(String pcmFileName) {

        if (AliyunPlayerManager.getInstance().isReleased()) {
            AliyunPlayerManager.getInstance().play(pcmFileName, new AliyunPlayerManager.PlayerCallback() {
                @Override
                public boolean onCompletion() {
                    AliyunPlayerManager.getInstance().release();
                    updatePlayState(2);
                    return false;
                }

                @Override
                public void onPrepared() {
                    Message message = handler12.obtainMessage(2);
                    handler12.sendMessageDelayed(message, 200);
                    int duration = Math.toIntExact(AliyunPlayerManager.getInstance().getDuration());
                    durSeekBar.setMax(duration);
                    totalDurText.setText(DurationFormatter.format(duration));

                    playPauseBtn.setImageResource(R.drawable.btn_pause_black);
                }
            });
        } else if (AliyunPlayerManager.getInstance().isPaused()) {
            AliyunPlayerManager.getInstance().resume();
            playPauseBtn.setImageResource(R.drawable.btn_pause_black);

        } else {
            AliyunPlayerManager.getInstance().pause();
            updatePlayState(1);
        }

    }

    /**
     * Copies this screen's settings, volumes, owner, timestamp, fee and file path into the work,
     * then saveVoiceTitle names and stores it. The "save_file" event later closes the dialog shown
     * here.
     */
    private void startSaveFlow() {
        // The save runs only when AppUtils.isRapidRepeat(800) is false and saveInProgress is not set.
        if (!AppUtils.isRapidRepeat(800)) {
            if (saveInProgress) return;
            if (progressDialog == null) {
                progressDialog = DialogHelper.showProgressDialog(this, "音频处理中，请稍候");
            }

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

            // Set back to false so that a later mix result plays instead of saving again.
            exportAfterMix = false;
            playBtn.setClickable(true);
            if (selectedTask != null)
                ttsData.bgMusicName = selectedTask.name;
            ttsData.ID = 0;
            ttsData.uploadId = 0;
            if (StringUtil.isEmpty(ttsData.anchorid))
                ttsData.anchorid = AppPreferences.getInstance().getVoicePersonId();
            ttsData.language = AppPreferences.getInstance().getVoiceLanguage();
            ttsData.textInterval = textIntervalSec;
            ttsData.beforeTextTime = beforeTextTime;
            ttsData.afterTextTime = afterTextTime;
            ttsData.loopTime = loopCount;
            ttsData.mBgmContinue = bgmPlayEnd ? 1 : 0;
            ttsData.volDec = bgmVolumeOn ? 1 : 0;
            ttsData.textVolumeRatio = getTextVolume() + "";
            ttsData.musicVolumeRatio = getMusicVolume() + "";
            ttsData.anchorVolume = getMusicVolume() + "";
            ttsData.authorid = UserInfo.getInstance().userId;
            ttsData.time = AppUtils.formatTimestamp(System.currentTimeMillis() / 1000 + "", "yyyy-MM-dd HH:mm:ss");
            // VIP works cost 0; others take the first element of the price lookup for the first
            // voice and textLength, which still holds its earlier value here because saveTitle
            // sets it afterwards.
            ttsData.fee = (ttsData.isVip) ? 0 : AnchorManager.instance().getAnchorPriceById(ttsData.voiceName.split(";")[0], ttsData.textLength)[0];
            // Points at the copy of the mix that onSynthesizeResult wrote in the form
            // buildMixedAudio chose.
            ttsData.loaclfilepath = ttsData.mixPcmFileName;
            if (selectedTask != null && bgmEnabled) {
                ttsData.bgMusicName = selectedTask.name;
                ttsData.musicurl = selectedTask.url;
            }
            ttsData.anchordegree = AppPreferences.getInstance().getVoiceDegree();
            ttsData.anchorstyle = AppPreferences.getInstance().getVoiceEmotion();
            // The mix file's duration is in milliseconds and is stored as whole seconds.
            ttsData.totaltime = ("" + AliyunPlayerManager.getInstance().getMetadataDuration(StoragePaths.getMixMp3Path()) / 1000);
            saveVoiceTitle();
        }

    }

    /**
     * Deletes the shared mix, concat and speech mp3s so a new session starts without an earlier
     * result.
     */
    private void clearTempFiles() {
        FileUtil.deleteIfExists(StoragePaths.getMixMp3Path());
        FileUtil.deleteIfExists(StoragePaths.getCombineMp3Path());
        FileUtil.deleteIfExists(StoragePaths.getContentMp3Path());
    }

    /**
     * Writes the current interval and delay values into their texts and titles.
     */
    private void restoreSettingsUi() {
        intervalText.setText(textIntervalSec + "");
        offsetDurText.setText(beforeTextTime + "");
        bgmDurText.setText(afterTextTime + "");
        offsetTitle.setText(getString(R.string.tts_play_delay, beforeTextTime, "文本"));
        bgmContinueTitle.setText(getString(R.string.bgm_continue_dur, afterTextTime + ""));
        bgmSetTitle.setText("文本循环至音乐结束");
        bgmVolTitle.setText(getString(R.string.bgm_vol_decrease));
    }

    /**
     * Sends the text, loop count and second values as request "1013" through RequestHelper with
     * retries. A returned lrcUrl is downloaded to saveTitle's lyric path; a failed request or
     * download falls back to LrcWriter with local timings, and an empty lrcUrl writes nothing.
     */
    private void requestSubtitle(String url) {
        ParamInfo paramInfo = new ParamInfo();
        paramInfo.text = ttsData.text;
        paramInfo.loopTime = loopCount + "";
        paramInfo.beforeTextTime = beforeTextSec + "";
        paramInfo.afterTextTime = afterTextSec + "";
        paramInfo.textInterval = totalIntervalSec + "";
        paramInfo.audioUrl = url;
        paramInfo.isSrt = "1";
        RequestHelper.requestTestWithRetry(this, "1013", new Gson().toJson(paramInfo), 0, new LoginListener() {
            @Override
            public void onFailed(String token, String ex) {
                String tx = ttsData.text.replaceAll("\\|&\\|", "。");
                LrcWriter.write(ttsData.lrcFileName, loopCount, beforeTextSec, totalIntervalSec, afterTextSec, tx, ttsData.duration);
            }

            @Override
            public void onSuccess(String token) {
                SynInfos infos = new Gson().fromJson(token, SynInfos.class);
                ExportVoiceManager dataManage = ExportVoiceManager.getInstance();
                if (!StringUtil.isEmpty(infos.lrcUrl)) {
                    dataManage.export(infos.lrcUrl, StoragePaths.getVoiceDataDir(), ttsData.filetime + "lrc.lrc", new BaseShareExportVoiceDataManage.ResultCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(String error) {
                            String tx = ttsData.text.replaceAll("\\|&\\|", "。");
                            LrcWriter.write(ttsData.lrcFileName, loopCount, beforeTextSec, totalIntervalSec, afterTextSec, tx, ttsData.duration);
                        }
                    });
                }
            }
        });

    }

    /**
     * Shows zero elapsed time and the length of the synthesized sample file.
     */
    private void showDuration() {
        long duration = AliyunPlayerManager.getInstance().getMetadataDuration(StoragePaths.getRecordSamplesFile() + ".synthesizer.mp3");
        playTimeText.setText(formatTime(0));
        totalDurText.setText(DurationFormatter.format(duration));
    }

    /**
     * Trim offsets replace the defaults: totalTime becomes start plus end, the interval becomes 0,
     * and each trimmed side's delay becomes 0. An untrimmed start then gets 2 s with music or 0
     * without; e.g. startTime 0, endTime 3 and music on give 2 before and 0 after.
     */
    private void recomputeDelays() {
        if (startTime > 0 || endTime > 0) {
            totalTime = startTime + endTime;
            textIntervalSec = 0;
            if (startTime > 0) {
                beforeTextTime = 0;
            }
            if (endTime > 0) {
                afterTextTime = 0;
            }
        } else {
            //restore
            beforeTextTime = 2;
            afterTextTime = 2;
            textIntervalSec = 5;
        }
        if (startTime == 0) {
            if (bgmEnabled)
                beforeTextTime = 2;
            else
                beforeTextTime = 0;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            // Clears the track in memory and in preferences and posts a "music" event; this screen
            // receives it too and, with the name now empty, keeps music off.
            case R.id.m_close_music_tv:
                bgmEnabled = false;
                bgmPlayEnd = false;
                mixReady = false;
                closeMusicText.setVisibility(View.GONE);
                bgmTitleText.setText("选择背景音乐");
                selectedTask = null;
                refreshMusicUi();
                AppPreferences.getInstance().setBackgroundMusicName("");
                AppPreferences.getInstance().setIsBackgroundMusic(false);
                RxBus.get().post("refresh", new RefreshEvent("music"));
                break;
            // This button saves: it needs a login and an unlocked track. It reuses a current mix
            // file when one exists; otherwise it builds one with exportAfterMix set, so the result
            // goes straight to saving.
            case R.id.play_btn:
                if (UserInfo.getInstance().isLoggedIn()) {
                    saveInProgress = false;
                    if (checkUnlocked(selectedTask)) {
                        if (mixReady && StringUtil.isNotEmpty(ttsData.mixPcmFileName) && new File(ttsData.mixPcmFileName).exists()) {
                            startSaveFlow();
                        } else {
                            exportAfterMix = true;
                            prepareAudio();
                        }
                    }
                } else {
                    AppUtils.openLoginPage(this);
                }
                break;
            // Preview: a stale mix is rebuilt with this button disabled until handler12 code 1000
            // or onSynthesizeResult enables it; a current mix just toggles playback.
            case R.id.play_pb_btn:
                if (!mixReady) {
                    playPauseBtn.setClickable(false);
                    exportAfterMix = false;
                    prepareAudio();
                } else {
                    playAudio(StoragePaths.getMixMp3Path());
                }
                break;
            // The interval, loop and leading-delay buttons stop at their lower bound (0, or 1 for
            // loops), mark the mix stale and reset playback.
            case R.id.text_intvl_time_minus:
                if (textIntervalSec > 0) {
                    textIntervalSec--;
                    if (textIntervalSec == 0) {
                        intervalMinusBtn.setImageResource(R.drawable.minus_sel);
                    }
                }
                intervalText.setText(textIntervalSec + "");
                mixReady = false;
                updatePlayState(2);
                break;
            case R.id.text_intvl_time_plus:
                if (textIntervalSec == 0) {
                    intervalMinusBtn.setImageResource(R.drawable.minus_sel);
                }
                textIntervalSec++;
                intervalText.setText(textIntervalSec + "");
                mixReady = false;
                updatePlayState(2);
                break;
            case R.id.text_loop_time_minus:
                if (loopCount > 1) {
                    loopCount--;
                    if (loopCount == 1) {
                        textLoopMinusBtn.setImageResource(R.drawable.minus_nor);
                        loopIntervalLayout.setVisibility(View.GONE);
                    }
                }
                loopTimesText.setText(loopCount + "");
                mixReady = false;
                updatePlayState(2);
                break;
            case R.id.text_loop_time_plus:
                if (loopCount == 1) {
                    textLoopMinusBtn.setImageResource(R.drawable.minus_nor);
                }

                loopCount++;

                if (loopCount > 1) {
                    textLoopMinusBtn.setImageResource(R.drawable.minus_sel);
                    loopIntervalLayout.setVisibility(View.VISIBLE);
                }
                // Loop count is capped at 10: plus at 10 makes 11, which is set back to 10.
                if (loopCount >= 10) {
                    loopCount = 10;
                }
                loopTimesText.setText(loopCount + "");
                mixReady = false;
                updatePlayState(2);
                break;
            case R.id.text_offset_time_minus:
                if (beforeTextTime > 0) {
                    beforeTextTime--;
                    if (beforeTextTime == 0) {
                        offsetMinusBtn.setImageResource(R.drawable.minus_sel);
                    }
                }
                offsetTitle.setText(getString(R.string.tts_play_delay, beforeTextTime, "文本"));
                offsetDurText.setText(beforeTextTime + "");
                mixReady = false;
                updatePlayState(2);
                break;
            case R.id.text_offset_time_plus:
                if (beforeTextTime == 0) {
                    offsetMinusBtn.setImageResource(R.drawable.minus_sel);
                }
                beforeTextTime++;
                offsetDurText.setText("" + beforeTextTime);
                offsetTitle.setText(getString(R.string.tts_play_delay, beforeTextTime, "文本"));
                mixReady = false;
                updatePlayState(2);
                break;
            // Under fill-to-end the trailing time comes from the track, so both trailing buttons
            // do nothing while bgmPlayEnd is set.
            case R.id.bgm_dur_time_minus:
                if (!bgmPlayEnd) {
                    if (afterTextTime > 0) {
                        afterTextTime--;
                        if (afterTextTime == 0) {
                            bgmDurMinusBtn.setImageResource(R.drawable.minus_sel);
                        }
                    }
                    bgmDurText.setText(afterTextTime + "");
                    bgmContinueTitle.setText(getString(R.string.bgm_continue_dur, afterTextTime + ""));
                    mixReady = false;
                    updatePlayState(2);
                }
                break;
            case R.id.bgm_dur_time_plus:
                if (!bgmPlayEnd) {
                    if (afterTextTime == 0) {
                        bgmDurMinusBtn.setImageResource(R.drawable.minus_sel);
                    }
                    afterTextTime++;

                    bgmDurText.setText(afterTextTime + "");
                    bgmContinueTitle.setText(getString(R.string.bgm_continue_dur, afterTextTime + ""));
                    mixReady = false;
                    updatePlayState(2);
                }
                break;

            // The picker's choice comes back through a "music" RefreshEvent and onResume.
            case R.id.ttssettings_musicchoose_layout:
                mixReady = false;
                updatePlayState(2);
                startActivity(new Intent(this, SelectMusicActivity.class));
                break;
            default:
                break;
        }

    }

    /**
     * RxBus registration happens before the ttsData check, so onDestroy's unregister also pairs up
     * when the screen closes early for a missing work.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tts_settings);
        applyImmersionBar(findViewById(R.id.title_layout));
        RxBus.get().register(this);
        ttsData = (TTSData) getIntent().getSerializableExtra("key_tts_data");

        // Missing extras default to 0, meaning no trim on that side.
        startTime = getIntent().getFloatExtra("start", 0);
        endTime = getIntent().getFloatExtra("end", 0);
        if (ttsData == null) {
            finish();
            return;
        }

        initView();
        initData();

    }

    /**
     * The FFmpeg task is cancelled only when a progress dialog was ever created, which
     * prepareAudio and startSaveFlow do; pending ticks and messages are removed last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        AliyunPlayerManager.getInstance().release();
        if (progressDialog != null) {
            progressDialog.dismiss();
            try {
                FfmpegCMD.cancelTask();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        handler12.removeCallbacksAndMessages(null);
    }

    /**
     * Handles "refresh" events on the main thread: "music" re-reads the stored name and reloads
     * the track, "no_select_music" turns music off, and "save_file", posted by saveToDatabase,
     * opens the player with the saved work and finishes.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RefreshEvent refreshEvent) {
        String type = refreshEvent.type;
        if (type.equals("music")) {
            if (AppPreferences.getInstance().getBackgroundMusicName().equals("")) {
                bgmEnabled = false;
                selectedTask = null;
                AppPreferences.getInstance().setIsBackgroundMusic(false);
                bgmTitleText.setText("选择音乐");
            } else {
                bgmEnabled = true;
                closeMusicText.setVisibility(View.VISIBLE);
                bgmTitleText.setText(AppPreferences.getInstance().getBackgroundMusicName());
                loadBgMusicList();
            }
            mixReady = false;
            updatePlayState(2);
        } else if (type.equals("no_select_music")) {
            bgmEnabled = false;
            closeMusicText.setVisibility(View.GONE);
            bgmTitleText.setText("选择音乐");
            selectedTask = null;
            refreshMusicUi();
        } else if (type.equals("save_file")) {
            // A save event without a work is ignored.
            if (refreshEvent.getTtsData() == null) return;
            if (progressDialog != null) progressDialog.dismiss();
            Analytics.onEvent(TTsSettingsActivity2.this, "Click_Save", "-----saveFile-------");
            ttsData = refreshEvent.getTtsData();
            MusicPlayerActivity2.start(this, ttsData);
            finish();
        }
    }


    /**
     * Re-reads the music switch each time the screen shows, such as after the picker, and
     * refreshMusicUi then resets the delays to match.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bgmEnabled = AppPreferences.getInstance().isBackgroundMusic();
        if (bgmEnabled) {
            closeMusicText.setVisibility(View.VISIBLE);
            secondMusicLayout.setVisibility(View.VISIBLE);
            bgMusicLayout.setVisibility(View.VISIBLE);
        } else {
            closeMusicText.setVisibility(View.GONE);
            secondMusicLayout.setVisibility(View.GONE);
            bgMusicLayout.setVisibility(View.GONE);
        }
        refreshMusicUi();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Seek bar progress uses the player position units that updateProgress feeds it; seeking
     * applies only while the player is not released.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == durSeekBar) {
            if (!AliyunPlayerManager.getInstance().isReleased()) {
                AliyunPlayerManager.getInstance().pause();
                int progress = durSeekBar.getProgress();
                AliyunPlayerManager.getInstance().seekAndResume(progress);
                playPauseBtn.setImageResource(R.drawable.btn_pause_black);
            }
        }
    }

    /**
     * Returns 0 without music, so prepareAudio's nothing-to-mix check and the saved
     * musicVolumeRatio see silence.
     */
    public float getMusicVolume() {
        if (!bgmEnabled) {
            return 0;
        }
        return AppPreferences.getInstance().getBackgroundMusicVolume();
    }

    public float getTextVolume() {
        return AppPreferences.getInstance().getTextVolume();
    }

    /**
     * Resolves selectedTask from the stored music name: first a case-insensitive match among the
     * bundled free task and finished downloads, then among downloads in progress, else the free
     * task, whose name is written back. The stored "name;path" pair may then replace its path, and
     * a path to a missing file falls back to the free task.
     */
    protected void loadBgMusicList() {
        ArrayList<DownloadTask> downListData = DownloadManage.getInstance().getFinishedTasks();
        ArrayList<DownloadTask> downLaodTaskList = DownloadManage.getInstance().getDownloadingTasks();
        DownloadTask free = new DownloadTask();
        free.name = "免费音乐";
        free.score = 0;
        free.taskFrom = DownloadTask.TaskFrom.Raw;
        free.rawId = R.raw.diamond;
        free.localPath = StoragePaths.getMusicDir() + "diamond.mp3";
        ArrayList<DownloadTask> defaultDates = new ArrayList<DownloadTask>();
        defaultDates.add(0, free);

        defaultDates.addAll(downListData);
        int freeSize = defaultDates.size();
        String selectName = AppPreferences.getInstance().getBackgroundMusicName();
        if (StringUtil.isNotEmpty(selectName)) {
            boolean findSelect = false;
            for (int i = 0; i < freeSize; i++) {
                DownloadTask task = defaultDates.get(i);
                if (task.name.equalsIgnoreCase(selectName)) {
                    selectedTask = task;
                    findSelect = true;
                    break;
                }
            }
            if (!findSelect) {
                for (int i = 0; i < downLaodTaskList.size(); i++) {
                    DownloadTask defaultTask = downLaodTaskList.get(i);
                    if (defaultTask.name.equalsIgnoreCase(selectName)) {
                        selectedTask = defaultTask;
                        findSelect = true;
                        break;
                    }
                }
            }
            if (!findSelect) {
                selectedTask = free;
                AppPreferences.getInstance().setBackgroundMusicName("免费音乐");
                bgmTitleText.setText("免费音乐");
            }
        } else {
            selectedTask = free;
            AppPreferences.getInstance().setBackgroundMusicName("免费音乐");
            bgmTitleText.setText("免费音乐");
        }
        if (selectedTask != null) {
            // When the names match, the path stored as "name;path" replaces the task's path. The
            // cut file stands for the track only when that path is the cut file.
            String selectedPart = AppPreferences.getInstance().getBackgroundMusicPath();
            if (!StringUtil.isEmpty(selectedPart)) {
                String[] path = selectedPart.split(";");
                if (selectedTask.name.equals(path[0]) && selectedTask.localPath != null) {
                    selectedTask.localPath = path[1];
                    if (path[1].equals(StoragePaths.getTmpMp3Path()) && new File(StoragePaths.getTmpMp3Path()).exists()) {
                        FfmpegCMD.toPcm(StoragePaths.getTmpMp3Path(), StoragePaths.getTmpMp3Path() + ".pcm", null);
                    } else {
                        // Local tracks and mp3 store tracks are reset to name.mp3 in the music
                        // folder, and other store tracks to the bare name there.
                        switch (selectedTask.taskFrom) {
                            case Local:
                                selectedTask.localPath = StoragePaths.getMusicDir() + selectedTask.name + ".mp3";
                                break;
                            case Store:
                                if (selectedTask.extension.endsWith("mp3")) {
                                    selectedTask.localPath = StoragePaths.getMusicDir() + selectedTask.name + ".mp3";
                                } else {
                                    selectedTask.localPath = StoragePaths.getMusicDir() + selectedTask.name;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else if (selectedTask.name.equals(path[0])) {
                    selectedTask.localPath = path[1];
                }
            }
        }
        // selectedTask is non-null here, because every branch above assigns it.
        if (!StringUtil.isEmpty(selectedTask.localPath)) {
            File bm = new File(selectedTask.localPath);
            if (!bm.exists()) {
                selectedTask = free;
                AppPreferences.getInstance().setBackgroundMusicName("免费音乐");
                bgmTitleText.setText("免费音乐");
            }
        }
    }

    /**
     * Slider progress is tenths of the stored volume: 10 shows 100% and stores 1.0, and 25 shows
     * 250% with a quality warning and stores 2.5. From 200 the label stays at 2000%. The mix goes
     * stale only at onVolumeTouchEnd.
     */
    @Override
    public void onVolumeChanged(String type, int progress) {
        volumeHintText.setVisibility(View.VISIBLE);
        if ("music".equals(type)) {
            if (progress <= 10) {
                volumeHintText.setText(String.format(getString(R.string.music_volume_size), (progress * 10)));
            } else if (progress < 200) {
                volumeHintText.setText(Html.fromHtml("音乐音量" + (progress * 10) + "% " + "<br><font color='#FEE350'>音量太大会导致音质下降" + "</font>"));
            } else {
                volumeHintText.setText(Html.fromHtml("音乐音量" + "2000% " + "<br><font color='#FEE350'>音量太大会导致音质下降" + "</font>"));
            }
            AppPreferences.getInstance().setBackgroundMusicVolume(progress / 10f);
        } else {
            if (progress <= 10) {
                volumeHintText.setText(String.format(getString(R.string.text_volume_size), (progress * 10)));
            } else if (progress < 200) {
                volumeHintText.setText(Html.fromHtml("文本音量" + (progress * 10) + "% " + "<br><font color='#FEE350'>音量太大会导致音质下降" + "</font>"));
            } else {
                volumeHintText.setText(Html.fromHtml("文本音量" + "2000% " + "<br><font color='#FEE350'>音量太大会导致音质下降" + "</font>"));
            }
            AppPreferences.getInstance().setTextVolume(progress / 10f);
        }
    }

    /**
     * A missing or free task passes at once. A priced task shows the dialog and returns false, so
     * the caller stops; even after a successful unlock, the user presses Save again.
     */
    boolean checkUnlocked(DownloadTask task) {
        if (task == null) {
            return true;
        }
        if (task.score == 0) {
            return true;
        }
        DialogHelper.showThreeButtonDialog(this, "当前背景音乐未解锁，无法保存，解锁后可永久使用。", String.format("解锁(%d金币)", task.score), "选择其他音乐", "取消",
                new DialogHelper.ButtonListener() {
                    @Override
                    public void onButtonClick(int num) {
                        // The dialog dismisses itself after any button. Button 0 unlocks with
                        // coins. Button 1 opens music selection instead.
                        if (num == 0) {
                            // On success the task's score drops to 0 in memory, so the next
                            // checkUnlocked call for this task passes.
                            CoinPayManager.getInstance(TTsSettingsActivity2.this).consume(null, task.score, "解锁音乐", CoinPayManager.stateFive, new PayCallback() {
                                @Override
                                public void onConsumeSuccess() {
                                    // 解锁背景音乐后，直接置为0
                                    task.score = 0;
                                    if (task.taskFrom == DownloadTask.TaskFrom.Store) {
                                        UserInfo.getInstance().addMusicId(task.id);
                                        // 从仓库购买后重新加载支付信息
                                        PayInfoManage.getInstance(TTsSettingsActivity2.this).checkPay("", null);
                                    } else if (task.taskFrom == DownloadTask.TaskFrom.Local) {
                                        MusicExporter.getInstance().shareTask(task);
                                    }
                                    DownloadManage.getInstance().saveAll();
                                    Analytics.onEvent(TTsSettingsActivity2.this, "Music_Coin_Consume", task.name);
                                    AppPreferences.getInstance().setBackgroundMusicName(task.name);
                                }

                                /**
                                 * With too few coins the task stays locked; CoinPayManager opens the pay centre.
                                 */
                                @Override
                                public void onInsufficientCoins() {
                                }
                            });
                        } else if (num == 1) {
                            updatePlayState(2);
                            // The choice itself comes back on the "music" event.
                            startActivityForResult(new Intent(TTsSettingsActivity2.this, SelectMusicActivity.class), 1000);
                        }
                    }
                });

        return false;
    }

    /**
     * Hides the label and marks the mix stale once dragging ends, since the stored volume has
     * changed.
     */
    @Override
    public void onVolumeTouchEnd() {
        volumeHintText.setVisibility(View.GONE);
        mixReady = false;
        updatePlayState(2);
    }
}
