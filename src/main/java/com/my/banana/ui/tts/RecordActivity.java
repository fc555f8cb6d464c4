/*
 * Records audio in numbered segments and lets the user play them back, discard them or save them
 * as one recording. Taps on the record button cycle recordState from start to pause to resume and
 * back to pause. Each change posts a RecordEvent under the RxBus tag "record" together with the
 * segment number seg, and sample data arriving on that tag feeds the WaveView. Playback walks the
 * files 0.pcm through seg.pcm in the temp directory, one segment after another, through the
 * Handler. On save, mergeSegments appends every segment into raw.pcm, and processRecordedFiles
 * then copies it under the record's filetime and fills in the TTSData.
 */
package com.my.banana.ui.tts;

import com.my.banana.ffmpeg.PcmEncoder;
import com.my.banana.common.util.PrefsHelper;
import com.my.banana.common.util.NameGenerator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.base.play.AudioPlayer;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.TtsDataDao;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.bl.rxbus.PlayerService;
import com.my.banana.bl.rxbus.RecordDataEvent;
import com.my.banana.bl.rxbus.RecordEvent;
import com.my.banana.bl.rxbus.RecordService;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.login.callback.Action;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePermissionHelper;
import com.my.banana.common.util.ScreenUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.ConfirmDialog2;
import com.my.banana.dialog.DialogHelper;
import com.my.banana.ui.play.MusicPlayerActivity2;
import com.my.utils.strings.StringUtil;
import com.my.widget.WaveView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;


/**
 * 录音页面
 */
public class RecordActivity extends BaseActivity implements View.OnClickListener, Chronometer.OnChronometerTickListener {

    /**
     * Built fresh by either save button in the save dialog; processRecordedFiles does nothing
     * while it is null.
     */
    private TTSData tts = null;
    /**
     * Number of the newest segment, so segment files 0.pcm through seg.pcm make up the recording;
     * resume raises it before recording starts again and deleteRecording sets it back to 0.
     */
    private int seg = 0;

    private ImageView record_btn;
    private TextView start_record;
    private ImageView yes, no;
    private Chronometer chronometer;
    private LinearLayout botLayout;
    private LinearLayout tip_ll;
    private WaveView wave;
    AnimationDrawable anim;
    private enum RecordState {
        start, resume, pause
    }


    /**
     * Says what the next record-button tap does: start begins a new recording, pause stops the
     * running segment, resume starts a new segment.
     */
    private RecordState recordState;

    private boolean isRecording = false;
    /**
     * Milliseconds of recording finished before the current segment; the resume case sets the
     * chronometer base back by this much so the clock continues from the total.
     */
    private long pausedDuration = 0;   // 暂停前总计时时长
    /**
     * Elapsed-realtime mark taken when a segment begins; pausing adds (now - resumeTimeMillis) to
     * pausedDuration.
     */
    private long resumeTimeMillis = 0;    // 重新开始的系统时间

    private ImageView play_anim;
    AnimationDrawable ttsPlayAnim;
    private TextView play_btn;

    private AudioPlayer player;

    /**
     * Chronometer text captured at the last pause; onChronometerTick compares every tick against
     * it.
     */
    private String last = null;

    /**
     * Number of the segment file now playing or next to play; it goes back to 0 when playback ends
     * or is stopped.
     */
    private int index = 0;

    private AudioPlayer.PcmListener pcmListener;
/**
 * Message 1 arrives from the player's onSegmentDone and chains playback to the next segment. With
 * seg = 2, playback starts at 0.pcm, then index becomes 1 and 1.pcm plays, then 2 and 2.pcm plays.
 * At index 3 the value exceeds seg, so index resets to 0, the play UI resets and the chronometer
 * stops. Message 2 passes one boxed Short to the wave view.
 */
private Handler mHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                index ++;
                if (index <= seg) {
                    player.play(StoragePaths.getTmpDir() + index + ".pcm", pcmListener);
                } else {
                    index = 0;
                    play_anim.setImageResource(R.drawable.voice2);
                    play_btn.setText(R.string.click_play);
                    chronometer.stop();
                }
                break;
            case 2:
                wave.addData((Short) msg.obj);
                break;
            default:
                break;
        }
        return false;
    }
});

/**
 * Binds the views and leaves save, delete and play disabled until a pause. It empties the temp
 * directory so no segment files from an earlier session are picked up. It also creates the player,
 * which chains segments through the Handler and streams PCM to the wave.
 */
private void initView() {
    chronometer = (Chronometer) findViewById(R.id.chronometer);
    ((TextView) findViewById(R.id.title)).setText(R.string.title_record);
    applyImmersionBar(findViewById(R.id.head));

    chronometer.setOnChronometerTickListener(this);
    chronometer.setBase(SystemClock.elapsedRealtime());   // 计时器清零

    ((TextView) findViewById(R.id.next)).setText(R.string.save);
    findViewById(R.id.next).setVisibility(View.GONE);

    findViewById(R.id.back).setOnClickListener(this);

    tip_ll = (LinearLayout) findViewById(R.id.m_tip_ll);

    botLayout = (LinearLayout) findViewById(R.id.bot_layout);
    botLayout.setOnClickListener(this);

    wave = (WaveView) findViewById(R.id.wave_view);

    record_btn = (ImageView) findViewById(R.id.record_btn);
    record_btn.setOnClickListener(this);
    start_record = (TextView) findViewById(R.id.start_record_text);

    yes = (ImageView) findViewById(R.id.yes);
    yes.setOnClickListener(this);
    yes.setClickable(false);
    no = (ImageView) findViewById(R.id.no);
    no.setOnClickListener(this);
    botLayout.setClickable(false);
    no.setClickable(false);

    anim = (AnimationDrawable) getResources().getDrawable(R.drawable.record_anim);

    // Must run before any recording, because playback and mergeSegments read files by number
    // starting at 0.pcm.
    FileUtil.clearDirectory(StoragePaths.getTmpDir());

    recordState = RecordState.start;

    ttsPlayAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.tts_play_anim);
    play_anim = (ImageView) findViewById(R.id.play_anim);

    play_btn = (TextView) findViewById(R.id.play_btn);
    play_btn.setText(R.string.click_play);

    /**
     * 播放器
     */
    player = new AudioPlayer(new AudioPlayer.Callback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSegmentDone() {
            // Posted to the Handler rather than handled here, so that moving to the next segment
            // runs on the looper thread that owns the views.
            mHandler.sendEmptyMessage(1);
        }

        @Override
        public void onError(String s) {

        }

        @Override
        public void onStop() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    play_anim.setImageResource(R.drawable.voice2);
                    play_btn.setText(R.string.click_play);
                    // The player stopping must not freeze the clock while a segment is being
                    // recorded.
                    if (! isRecording) {
                        chronometer.stop();
                    }
                }
            });
        }
    });

    pcmListener = new AudioPlayer.PcmListener() {
        @Override
        public void onPcmData(final byte[] data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Takes one 16-bit little-endian sample every 120 bytes, with the low byte at
                    // i and the high byte at i+1. The bound data.length - 1 keeps i+1 inside the
                    // array. A 480-byte buffer yields samples at 0, 120, 240 and 360. The work is
                    // posted to the UI thread because wave is a view.
                    for (int i = 0; i < data.length - 1;i+=120){
                        short s = (short) ((0xff & data[i]) | (0xff00 & (data[i + 1] << 8)));
                        wave.addData(s);
                    }
                }
            });
        }
    };
}

    @Override
    public boolean isMicrophoneBusy() {
        return false;
    }

    /**
     * Stops playback and recording first. When the clock still shows zero, as "00:00:00" after a
     * start or "00:00" before any recording, nothing was recorded and the page closes directly;
     * otherwise the user is asked about saving.
     */
    @Override
    public void onBackPressed() {
        stopRecording();
        if ("00:00:00".equals(chronometer.getText().toString()) || "00:00".equals(chronometer.getText().toString())) {
            finish();
        } else {
            showExitConfirm();
        }
    }

    /**
     * A playback run starts the clock from zero with the same format, so stopping when the text
     * matches last keeps it from counting past the length shown at the last pause.
     */
    @Override
    public void onChronometerTick(Chronometer c) {
        String time = c.getText().toString();
        if (last != null && time.equals(last)) {
            c.stop();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            case R.id.record_btn:
                // Only logged-in users reach the recording logic; others are sent to the login
                // page.
                if (!UserInfo.getInstance().isLoggedIn()) {
                    AppUtils.openLoginPage(this);
                } else {
                    onRecordButtonClick();
                }
                break;

            case R.id.bot_layout:
                // Acts as a play/pause toggle. Stopping resets index to 0, so the next play starts
                // again from 0.pcm. Starting resets the clock to zero and plays segment index, and
                // the Handler chains the remaining segments.
                if (player.isPlaying()) {
                    if (player != null) {
                        player.stop();
                    }
                    if (ttsPlayAnim != null) {
                        ttsPlayAnim.stop();
                    }
                    play_anim.setImageResource(R.drawable.voice2);
                    play_btn.setText(R.string.click_play);
                    index = 0;
                } else {
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    chronometer.start();
                    play_anim.setImageDrawable(ttsPlayAnim);
                    ttsPlayAnim.start();
                    play_anim.setVisibility(View.VISIBLE);
                    play_btn.setText(R.string.click_pause);
                    botLayout.setBackgroundResource(R.drawable.tts_play_btn_bg);

                    player.play(StoragePaths.getTmpDir() + index + ".pcm", pcmListener);
                }
                break;

            case R.id.yes:
                if (anim != null) {
                    anim.stop();
                }
                showSaveDialog();
                break;
            case R.id.no:

                if (anim != null) {
                    anim.stop();
                }
                // Discards the recording only after the positive button is pressed.
                new AlertDialog.Builder(this)
                        .setTitle("是否要删除此条录音？")
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteRecording();
                    }
                }).create().show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this page is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_record);
        initView();

        // 启动录音服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, RecordService.class));
        } else {
            startService(new Intent(this, RecordService.class));
        }

        // Registers onRecordData for events on the "record" tag; onDestroy removes the
        // registration.
        RxBus.get().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so that no queued segment change or wave update runs after the
        // page is gone.
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
        // Removes any segment files that were not merged, then stops the recording service.
        FileUtil.clearDirectory(StoragePaths.getTmpDir());
        // 停止录音服务
        stopService(new Intent(this, RecordService.class));

        RxBus.get().unregister(this);
    }

    /**
     * 录音数据
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("record")})
    public void onRecordData(RecordDataEvent event) {
        short[] d = event.getData();
        for (int l = 0; l < event.getLength(); l+=60) {
            wave.addData(d[l]);
        }
    }

    // 显示保存对话框
    private void showSaveDialog() {
        // The dialog is sized to the full display size returned by ScreenUtil. Its three buttons
        // are cancel, save with merge, and save that opens the text settings page.
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogStyle).create();
        dialog.show();

        Window window = dialog.getWindow();
        int[] point = ScreenUtil.getDisplaySize(this);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = point[0];
        layoutParams.height = point[1];
        window.setAttributes(layoutParams);

        window.setContentView(R.layout.dialog_record_save_dialog);
        window.findViewById(R.id.dialog_three_thirdBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 拼合保存
        window.findViewById(R.id.dialog_three_secondBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (anim != null) {
                    anim.stop();
                }
                // The record has type 3 and names generated from the current time. The voice name
                // prefers the user's name unless it is empty or the literal string "null", and
                // otherwise falls back to authName.
                tts = new TTSData();
                tts.time = NameGenerator.generateTime();
                tts.filetime = NameGenerator.generateFileTime();
                tts.title = NameGenerator.generateTitle();
                tts.desc = getString(R.string.app_name) + "-专业配音服务软件";
                tts.text = "";
                if (StringUtil.isNotEmpty(UserInfo.getInstance().name) && !UserInfo.getInstance().name.equals("null")) {
                    tts.voiceName = UserInfo.getInstance().name;
                } else if (StringUtil.isNotEmpty(UserInfo.getInstance().authName)) {
                    tts.voiceName = UserInfo.getInstance().authName;
                }
                tts.type = 3;
                stopRecording();
                DialogHelper.showSaveAudioDialog(RecordActivity.this, tts, new DialogHelper.SaveCallback() {
                    @Override
                    public void onComplete() {
                        // mergeSegments has to run before processRecordedFiles, because the latter
                        // copies the raw.pcm that the merge writes. The record is saved before the
                        // three file fields are cleared for the player page.
                        mergeSegments();
                        processRecordedFiles();
                        TtsDataDao.getInstance(getApplicationContext()).save(tts);
                        tts.bgMusicName = "";
                        tts.mixPcmFileName = "";
                        tts.voiceName = "";

                        MusicPlayerActivity2.start(RecordActivity.this, tts);
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        // 出字保存
        window.findViewById(R.id.dialog_three_firstBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets text to a generated file time. It fills in the same metadata as the other
                // save path, then merges and copies the files before opening the settings page
                // with the record.
                tts = new TTSData();
                tts.text = NameGenerator.generateFileTime();
                tts.type = 3;
                tts.time = NameGenerator.generateTime();
                tts.filetime = NameGenerator.generateFileTime();
                tts.title = NameGenerator.generateTitle();
                tts.desc = getString(R.string.app_name) + "-专业配音服务软件";
                tts.type = 3;
                if (StringUtil.isNotEmpty(UserInfo.getInstance().name) && !UserInfo.getInstance().name.equals("null")) {
                    tts.voiceName = UserInfo.getInstance().name;
                } else if (StringUtil.isNotEmpty(UserInfo.getInstance().authName)) {
                    tts.voiceName = UserInfo.getInstance().authName;
                }
                mergeSegments();
                processRecordedFiles();

                stopRecording();
                TTsSettingsActivity2.start(RecordActivity.this, tts);
                finish();
            }
        });
    }

    /**
     * 录音按钮点击
     */
    private void onRecordButtonClick() {
        // Hides the hint, clears the saved "loop_index" preference, tells listeners on "refresh"
        // to stop playing and stops PlayerService before anything is recorded.
        start_record.setVisibility(View.GONE);
        PrefsHelper.remove(MyApplication.getInstance(), "loop_index");
        RxBus.get().post("refresh", new RefreshEvent("stop_play"));
        stopService(new Intent(this, PlayerService.class));

        // Without the audio permission no recording happens. If the user has not refused before,
        // an explanation dialog leads into the permission request; after an earlier refusal only a
        // rationale is shown.
        if (!AppUtils.hasStoragePermission(this, "android.permission.RECORD_AUDIO")) {
            if (!(Boolean) PrefsHelper.get(this, "refuse_record", false)) {
                AppUtils.showRecordPermissionDialog(this, new Action() {
                    @Override
                    public void run() {
                        StoragePermissionHelper.requestPermission(RecordActivity.this, "android.permission.RECORD_AUDIO", "refuse_record", null);
                    }
                });
            } else {
                AppUtils.showStorageRationale(this, "录音权限");
            }
            return;
        }

        // Reaching this point means the permission is granted, so the stored refusal flag is
        // reset.
        PrefsHelper.put(this, "refuse_record", false);
        switch (recordState) {
            case start:   // 开始
                tip_ll.setVisibility(View.GONE);
                // Code 1 is posted with seg, which is 0 for a new recording.
                RxBus.get().post("record", new RecordEvent(1, seg));

                resumeTimeMillis = SystemClock.elapsedRealtime();

                // Whole minutes since the current base. The format puts "0" and this number in
                // front of Chronometer's MM:SS text. When the value is 0 the text reads
                // "00:00:00"; before any recording the text is Chronometer's default "00:00".
                int sec = (int) ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000 / 60);
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.setFormat("0" + String.valueOf(sec) + ":%s");
                chronometer.start();

                // The state now says that the next tap pauses.
                recordState = RecordState.pause;
                record_btn.setImageDrawable(anim);
                anim.start();
                isRecording = true;
                break;

            case resume:  // 继续
                isRecording = true;
                // 还没有播完，先停止流程
                if (player != null && player.isPlaying()) {
                    if (player != null) {
                        player.stop();
                    }
                    if (ttsPlayAnim != null) {
                        ttsPlayAnim.stop();
                    }
                    play_anim.setImageResource(R.drawable.voice2);
                    play_btn.setText(R.string.click_play);
                    index = 0;
                }

                if (anim != null) {
                    anim.stop();
                }
                // The new segment gets the next file number. With seg = 1 after one pause, the
                // recording continues as 2.pcm, and mergeSegments later appends 0, 1 and 2 in that
                // order.
                seg ++;
                resumeTimeMillis = SystemClock.elapsedRealtime();
                recordState = RecordState.pause;
                // Backdating the base by pausedDuration makes the display continue from the total.
                // For example, 12000 ms recorded so far shows 00:12 and counts on from there.
                chronometer.setBase(SystemClock.elapsedRealtime() - pausedDuration);
                chronometer.start();
                record_btn.setImageDrawable(anim);
                anim.start();
                RxBus.get().post("record", new RecordEvent(2, seg));
                // Playback, save and delete stay disabled while a segment is being recorded.
                botLayout.setClickable(false);
                botLayout.setBackgroundResource(R.drawable.gray_play_btn_bg);
                yes.setImageResource(R.drawable.icon_yes);
                yes.setClickable(false);
                no.setImageResource(R.drawable.icon_no);
                no.setClickable(false);
                break;

            case pause:   // 暂停
                if (anim != null) {
                    anim.stop();
                }

                // Adds the length of the segment just finished. A resume at 5000 ms and a pause at
                // 9000 ms add 4000 ms.
                pausedDuration += SystemClock.elapsedRealtime() - resumeTimeMillis;

                // After a pause the user can save, delete or play back what was recorded.
                yes.setImageResource(R.mipmap.radio_save_enable);
                yes.setClickable(true);
                no.setImageResource(R.mipmap.radio_restart_enable);
                findViewById(R.id.next).setClickable(true);
                botLayout.setBackgroundResource(R.drawable.tts_play_btn_bg);
                botLayout.setClickable(true);
                no.setClickable(true);

                recordState = RecordState.resume;
                record_btn.setImageResource(R.mipmap.radio_resume);

                chronometer.stop();

                RxBus.get().post("record", new RecordEvent(3, seg));
                isRecording = false;
                // Remembers the displayed total so that the playback clock can stop at the same
                // text.
                last = chronometer.getText().toString();
                break;
        }
    }

    /**
     * Returns the page to its state before any recording: the clock reads zero, all segment files
     * are removed, seg and pausedDuration are 0, and the next tap starts over.
     */
    private void deleteRecording() {
        chronometer.setBase(SystemClock.elapsedRealtime());   // 计时器清零
        FileUtil.clearDirectory(StoragePaths.getTmpDir());
        last = null;

        pausedDuration = 0;
        recordState = RecordState.start;

        yes.setImageResource(R.drawable.icon_yes);
        yes.setClickable(false);
        no.setImageResource(R.drawable.icon_no);
        no.setClickable(false);
        botLayout.setClickable(false);
        seg = 0;

        botLayout.setBackgroundResource(R.drawable.gray_play_btn_bg);
        findViewById(R.id.next).setClickable(false);

        // 录音文字可见
        start_record.setVisibility(View.VISIBLE);
        // 录音按钮不闪烁
        record_btn.setImageResource(R.mipmap.radio_unstart);
    }


    // 弹出确认退出
    private void showExitConfirm() {
        // When a segment was still running, its span is added now so that a later resume continues
        // from the right total. The UI is then put in the paused state whatever it was before.
        if (recordState == RecordState.pause) {
            pausedDuration += SystemClock.elapsedRealtime() - resumeTimeMillis;
        }
        recordState = RecordState.resume;

        yes.setImageResource(R.mipmap.radio_save_enable);
        yes.setClickable(true);
        no.setImageResource(R.mipmap.radio_restart_enable);
        no.setClickable(true);
        botLayout.setBackgroundResource(R.drawable.tts_play_btn_bg);
        botLayout.setClickable(true);
        record_btn.setImageResource(R.mipmap.radio_resume);
        final ConfirmDialog2 dialog = new ConfirmDialog2(this, "", "是否保存此条录音", "是", "否");
        // onConfirm closes the page without saving; onCancel opens the save dialog.
        dialog.setListener(new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onCancel() {
                showSaveDialog();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Posts code 3 for the current segment even when nothing is recording, and also stops any
     * playback, the button animation and the clock.
     */
    private void stopRecording() {
        if (player.isPlaying()) {
            player.stop();
        }
        if (anim != null) {
            anim.stop();
        }
        if (chronometer != null) {
            chronometer.stop();
        }
        RxBus.get().post("record", new RecordEvent(3, seg));
        isRecording = false;
    }

    /**
     * 流合成
     */
    private void mergeSegments() {
        // Appends segments 0 through this.seg in order to the file at getRawPcmPath, skipping the
        // first 44 bytes of each. It copies in 5120-byte blocks and deletes each segment once it
        // has been copied. Any exception, such as a missing segment file, ends the loop and leaves
        // the remaining segments in place; the writer is still closed.
        String segFolder = StoragePaths.getTmpDir();
        String mergedFile = getRawPcmPath();
        RandomAccessFile writer = null;
        try {
            writer = new RandomAccessFile(mergedFile, "rw");
            int read;
            byte[] buf = new byte[5120];
            // The loop variable hides the field, so the upper bound has to be written as this.seg.
            for (int seg = 0; seg <= this.seg; seg ++) {
                String filePath = String.format("%s%d.pcm", segFolder, seg);
                RandomAccessFile in;
                in = new RandomAccessFile(filePath, "r");
                try {
                    // 跳过 44 字节的 WAV 头
                    in.seek(44);
                    while ((read = in.read(buf)) != -1) {
                        writer.write(buf, 0, read);
                    }
                } finally {
                    in.close();
                }
                FileUtil.deleteIfExists(filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the merged raw.pcm to the voice-data folder as filetime + "raw.pcm", records that
     * path on tts, computes the duration from the copied file's byte length with 16 and 16000 as
     * arguments, and deletes the source. When background music is enabled, mix.pcm is copied the
     * same way to filetime + "mix.pcm", and that source is kept.
     */
    public void processRecordedFiles() {
        if (tts == null) {
            return;
        }

        // 保存为合成 PCM 文件
        String targetRawFilePath = String.format("%s%sraw.pcm", StoragePaths.getVoiceDataDir(), tts.filetime);
        String rawPath = getRawPcmPath();
        if (FileUtil.isExistingFile(rawPath)) {
            File sourceFile = new File(rawPath);
            File targetFile = new File(targetRawFilePath);
            try {
                FileUtil.copyFileContent(sourceFile, targetFile);
                tts.rawPcmFileName = targetRawFilePath;
                tts.duration = PcmEncoder.calcDuration(new File(targetRawFilePath).length(), 16, 16000);
                sourceFile.delete();   // 移除原文件
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (AppPreferences.getInstance().isBackgroundMusic()) { // 需要混音
            String targetMixFilePath = String.format("%s%smix.pcm", StoragePaths.getVoiceDataDir(), tts.filetime);
            String mixPath = getMixPcmPath();
            if (FileUtil.isExistingFile(mixPath)) {
                File sourceFile = new File(mixPath);
                File targetFile = new File(targetMixFilePath);
                try {
                    FileUtil.copyFileContent(sourceFile, targetFile);
                    tts.mixPcmFileName = targetMixFilePath;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fixed merge target shared by mergeSegments and processRecordedFiles.
     */
    public String getRawPcmPath() {
        String targetFolder = StoragePaths.getVoiceDataDir();
        return targetFolder + "raw.pcm";
    }

    public String getMixPcmPath() {
        String targetFolder = StoragePaths.getVoiceDataDir();
        return targetFolder + "mix.pcm";
    }
}
