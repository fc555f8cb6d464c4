/*
 * Previews an audio track from a download task and lets the user pick a range on a waveform. The
 * dialog then either keeps the whole track or cuts the chosen range with ffmpeg, and reports the
 * outcome through the cut callback. onCreate works out the playable path from the task's source
 * and reads its duration to set up the waveform and the range fields. Playback goes through the
 * shared player singleton: handler message 2 refreshes the position every 200 ms, and message 2000
 * counts seconds so that playback stops once the range length has passed. setTask must be called
 * before the dialog is shown, and setCutCallback before any button that reports a result.
 */
package com.my.banana.dialog;

import com.my.banana.common.util.ToastUtil;
import com.my.banana.common.util.DurationFormatter;
import com.my.banana.common.util.ErrorReporter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.my.banana.R;
import com.my.banana.base.download.DownloadTask;
import com.my.banana.bl.aliyunplayer.AliyunPlayerManager;
import com.my.banana.ffmpeg.FfmpegCMD;
import com.my.banana.login.callback.BoolListener;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.widget.WaveCutView;


import java.io.File;

/**
 * Serves as its own listener for clicks, seek bar drags, waveform range changes and ffmpeg
 * results; cut failures arrive in onFailed and show as a toast.
 */
public class MusicCutDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, LoginListener, WaveCutView.DragListener, AliyunPlayerManager.PlayerCallback {
    RelativeLayout rootLayout;
    WaveCutView waveCutView;
    Context context;
    ImageView playButton;
    TextView okButton;
    SeekBar durationBar;
    TextView playDurText;
    TextView totalDurText;
    TextView infoText;
    /**
     * Set only by onCutRangeChanged. It decides whether OK runs a cut or keeps the full track, and
     * its value is what cutCallback receives.
     */
    private boolean hasSelection = false;
    /**
     * Carries two message codes. Every stop path clears both with
     * removeCallbacksAndMessages(null), so progress updates and the countdown stop together.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 2:
                    updateProgress();
                    break;
                case 2000:
                    countdownTick();
                    break;
            }
            return false;
        }
    });
    String audioPath;
    /**
     * Holds the range length in whole seconds as a decimal string. countdownTick and
     * onStopTrackingTouch parse it, and it goes to ffmpeg as the cut length.
     */
    String lengthText;
    /**
     * Stays null until a range is chosen; it is read only on the hasSelection path.
     */
    String startText;
    boolean playing = false;
    /**
     * Whole seconds, truncated by integer division from millisecond values.
     */
    int startTime;
    int endTime;
    BoolListener cutCallback;
    ImageView coverImage;
    RelativeLayout loadLayout;
    DownloadTask task;
    /**
     * Counts seconds since playback started, or since the last seek; compared against lengthText
     * to stop at the range end.
     */
    int tickCount;

    public MusicCutDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    /**
     * Every (re)start prepares the track again and seeks to the range start, so resuming after a
     * pause begins from startTime rather than from the paused position.
     */
    private void startPlayback() {
        AliyunPlayerManager.getInstance().play(audioPath, new AliyunPlayerManager.PlayerCallback() {
            @Override
            public void onPrepared() {
                playing = true;
                // Clears any earlier progress or countdown loop before new ones are scheduled, so
                // two loops never run at once.
                handler.removeCallbacksAndMessages(null);
                tickCount = 0;
                playButton.setImageResource(R.drawable.btn_pause_black);
                AliyunPlayerManager.getInstance().seekAndResume(startTime * 1000);
                Message msg = handler.obtainMessage(2);
                handler.sendMessageDelayed(msg, 200);
                // The bar's max is the range length in seconds, so its progress means seconds into
                // the range.
                durationBar.setMax(endTime - startTime);
                handler.sendEmptyMessageDelayed(2000, 1000);
                ErrorReporter.log("startTime = " + startTime + ";end = " + endTime);
                // The total label shows the range end, not the full track length.
                totalDurText.setText(DurationFormatter.format(endTime * 1000));
            }

            @Override
            public boolean onCompletion() {
                playing = false;
                playButton.setImageResource(R.drawable.btn_play_black);
                AliyunPlayerManager.getInstance().release();
                durationBar.setProgress(0);
                playDurText.setText(DurationFormatter.format(startTime * 1000L));
                String time = DurationFormatter.format(AliyunPlayerManager.getInstance().getDuration());
                ErrorReporter.log("startTime = " + startTime + ";formatMillisecWithoutHours = " + time);
                totalDurText.setText(time);
                return true;
            }
        });
    }


    private void startLoadingAnimation() {
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.load_animation);
        operatingAnim.start();
        coverImage.startAnimation(operatingAnim);
    }

    private void updateProgress() {
        // Once the player is released, no new message is scheduled, which ends the 200 ms loop.
        if (AliyunPlayerManager.getInstance().isReleased()) return;
        playDurText.setText(DurationFormatter.format(AliyunPlayerManager.getInstance().getCurrentPosition()));
        // Progress is measured relative to the range start. Example: position 20500 ms with
        // startTime 12 gives 20 - 12 = 8.
        durationBar.setProgress((AliyunPlayerManager.getInstance().getCurrentPosition() / 1000) - startTime);
        Message message = handler.obtainMessage(2);
        handler.sendMessageDelayed(message, 200);
    }

    /**
     * Runs once per second. With lengthText "33" it reschedules 32 times, and on the 33rd tick it
     * stops playback and shows the range start again.
     */
    private void countdownTick() {
        tickCount++;
        if (tickCount < Integer.parseInt(lengthText)) {
            handler.sendEmptyMessageDelayed(2000, 1000);
        } else {
            tickCount = 0;
            playing = false;
            playButton.setImageResource(R.drawable.btn_play_black);
            AliyunPlayerManager.getInstance().release();
            playDurText.setText(DurationFormatter.format(startTime * 1000L));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Releases the player after the default back handling, so audio does not continue after
        // the dialog closes.
        AliyunPlayerManager.getInstance().release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the root layout keeps the whole track: it stores the name and full path,
            // reports false and closes.
            case R.id.m_root_rl:
                AppPreferences.getInstance().setBackgroundMusicPath(task.name + ";" + task.localPath);
                cutCallback.onResult(false);
                handler.removeCallbacksAndMessages(null);
                AliyunPlayerManager.getInstance().release();
                dismiss();
                break;
            case R.id.ok:
                // With a range chosen, the cut uses the same source path that onCreate resolved
                // for each task source; passing this routes failures to onFailed.
                if (hasSelection) {
                    switch (task.taskFrom) {
                        case Raw:
                            cutAudio(StoragePaths.getMusicDir() + "diamond.mp3", startText, lengthText, this);
                            break;
                        case Store:
                            // Store paths without an mp3 suffix get ".mp3" appended, matching how
                            // audioPath was built.
                            if (task.localPath.endsWith("mp3"))
                                cutAudio(task.localPath, startText, lengthText, this);
                            else
                                cutAudio(task.localPath + ".mp3", startText, lengthText, this);
                            break;
                        case Local:
                            cutAudio(task.localPath, startText, lengthText, this);

                            break;
                    }
                } else {
                    // Without a selection, the full local path is saved and false is reported.
                    AppPreferences.getInstance().setBackgroundMusicPath(task.name + ";" + task.localPath);
                    cutCallback.onResult(hasSelection);
                    handler.removeCallbacksAndMessages(null);
                    AliyunPlayerManager.getInstance().release();
                    dismiss();
                }
                break;
            case R.id.m_play_iv:
                // Pausing removes the handler messages, so both the progress display and the
                // countdown freeze.
                if (playing) {
                    playing = false;
                    playButton.setImageResource(R.drawable.btn_play_black);
                    handler.removeCallbacksAndMessages(null);
                    AliyunPlayerManager.getInstance().pause();
                } else {
                    playing = true;
                    playButton.setImageResource(R.drawable.btn_pause_black);
                    startPlayback();
                }
                break;
            // Its registered listener makes the bottom panel clickable, so taps on it end here
            // with no action.
            case R.id.m_bottom_ll:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_music_cut);
        // Stretches the window to full width at content height and anchors it to the bottom.
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//宽,高
            dialogWindow.setWindowAnimations(R.style.BottomAnimStyle);
            dialogWindow.setGravity(Gravity.BOTTOM);
        }
        rootLayout = findViewById(R.id.m_root_rl);
        waveCutView = findViewById(R.id.m_cut_view);
        playButton = findViewById(R.id.m_play_iv);
        okButton = findViewById(R.id.ok);
        durationBar = findViewById(R.id.dur_bar);
        playDurText = findViewById(R.id.play_dur);
        totalDurText = findViewById(R.id.total_dur);
        infoText = findViewById(R.id.txt_info);
        coverImage = findViewById(R.id.imageView);
        loadLayout = findViewById(R.id.load);
        durationBar.setOnSeekBarChangeListener(this);
        // Without a task there is nothing to play, so the dialog shows a toast and closes before
        // any listeners are attached.
        if (task == null) {
            ToastUtil.show(context, "音乐异常，请退出重试!");
            dismiss();
            return;
        }
        switch (task.taskFrom) {
            case Raw:
                audioPath = StoragePaths.getMusicDir()
                        + "diamond.mp3";
                break;
            case Store:
                if (task.localPath.endsWith("mp3"))
                    audioPath = task.localPath;
                else
                    audioPath = task.localPath + ".mp3";
                break;
            case Local:
                audioPath = task.localPath;
                break;
            default:
                break;
        }
        startTime = 0;

        int mills;
        // When rawId is 0, the duration is read from localPath, or from localPath plus ".mp3" when
        // the path lacks that suffix and differs from audioPath. Otherwise the bundled resource is
        // copied into the music directory if it is missing, and its duration is read.
        if (task.rawId == 0) {
            if (task.localPath.endsWith("mp3") || task.localPath.equals(audioPath))
                mills = (int) (AliyunPlayerManager.getInstance().getMetadataDuration(task.localPath).longValue());
            else
                mills = (int) (AliyunPlayerManager.getInstance().getMetadataDuration(task.localPath + ".mp3").longValue());
            waveCutView.setTotalDur(mills);
        } else {
            if (!new File(StoragePaths.getMusicDir() + "diamond.mp3").exists()) {
                FileUtil.copyRawResource(context, R.raw.diamond, "diamond.mp3", StoragePaths.getMusicDir());
            }
            mills = (int) AliyunPlayerManager.getInstance().getMetadataDuration(StoragePaths.getMusicDir()
                    + "diamond.mp3").longValue();
            waveCutView.setTotalDur(mills);
        }
        // The initial range covers the whole track. Example: 185400 ms gives endTime 185 and
        // lengthText "185".
        endTime = mills / 1000;//换成秒
        lengthText = String.valueOf(endTime - startTime);

        ErrorReporter.log("startTime = " + startTime + ";end = " + endTime);
        AppPreferences.getInstance().setBackgroundMusicName(task.name);
        totalDurText.setText(DurationFormatter.format(mills));
        waveCutView.setDragListener(this);
        okButton.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        playButton.setOnClickListener(this);
        findViewById(R.id.m_bottom_ll).setOnClickListener(this);
        ErrorReporter.log(new Gson().toJson(task));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stops both handler loops and releases the player.
        handler.removeCallbacksAndMessages(null);
        AliyunPlayerManager.getInstance().release();
    }

    @Override
    public void onFailed(String msg) {
        ToastUtil.show(context, msg);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Drags are ignored unless playing. The target second is the bar progress plus startTime,
        // and tickCount takes the progress so the countdown continues from the new spot.
        if (AliyunPlayerManager.getInstance().isReleased() || !playing) return;
        AliyunPlayerManager.getInstance().pause();
        ErrorReporter.log("seekBar.getMax() = " + durationBar.getMax());
        ErrorReporter.log("seekBar.getProgress() = " + durationBar.getProgress());
        ErrorReporter.log("Integer.parseInt(length) = " + Integer.parseInt(lengthText));
        int startMills = durationBar.getProgress() + startTime;
        tickCount = durationBar.getProgress();
        ErrorReporter.log("startMills = " + startMills);
        // Dragging to the very end seeks back to the range start and pauses instead of playing
        // past the range. Example: startTime 12 and a drag to 5 of 33 seek to 17000 ms, leaving 28
        // ticks.
        if (tickCount == Integer.parseInt(lengthText)) {
            playing = false;
            playButton.setImageResource(R.drawable.btn_play_black);
            handler.removeCallbacksAndMessages(null);
            AliyunPlayerManager.getInstance().seekAndResume(startTime * 1000);
            AliyunPlayerManager.getInstance().pause();
        } else
            AliyunPlayerManager.getInstance().seekAndResume(startMills * 1000);
    }


    @Override
    public void onSuccess(String msg) {
        playing = true;
        playButton.setImageResource(R.drawable.btn_pause_black);
        AliyunPlayerManager.getInstance().play(audioPath, this);
    }

    public void setCutCallback(BoolListener cutCallback) {
        this.cutCallback = cutCallback;
    }

    /**
     * The startTime and length parameters are formatted strings, not the int fields. The loading
     * overlay stays visible until ffmpeg reports back.
     */
    public void cutAudio(String srcUrl, String startTime, String length, LoginListener listener) {
        loadLayout.setVisibility(View.VISIBLE);
        startLoadingAnimation();
        FfmpegCMD.cut(srcUrl, startTime, length, new LoginListener() {
            @Override
            public void onSuccess(String msg) {
                // On success the URL is cleared and the path is set to the temp mp3 path.
                // cutCallback then receives hasSelection, and the dialog closes.
                AppPreferences.getInstance().setBackgroundMusicUrl("");
                AppPreferences.getInstance().setBackgroundMusicName(task.name);
                AppPreferences.getInstance().setBackgroundMusicPath(task.name + ";" + StoragePaths.getTmpMp3Path());
                cutCallback.onResult(hasSelection);
                handler.removeCallbacksAndMessages(null);
                AliyunPlayerManager.getInstance().release();
                loadLayout.setVisibility(View.GONE);
                dismiss();
            }

            @Override
            public void onFailed(String msg) {
                // On failure, a fixed message goes to the given listener and the overlay hides,
                // leaving the dialog open for another try.
                listener.onFailed("裁剪失败");
                loadLayout.setVisibility(View.GONE);
            }
        });
    }

    public void setTask(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onCutRangeChanged(int starts, int ends) {
        ErrorReporter.log("starts = " + starts + ";ends = " + ends);
        startTime = starts / 1000;
        endTime = ends / 1000;
        startText = DurationFormatter.format(starts);
        lengthText = String.valueOf(endTime - startTime);
        hasSelection = true;
        playing = false;
        playButton.setImageResource(R.drawable.btn_play_black);
        waveCutView.setCutRange(starts, ends);
        AliyunPlayerManager.getInstance().release();
        startPlayback();
    }

    @Override
    public boolean onCompletion() {
        return false;
    }
}
