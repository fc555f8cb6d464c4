/*
 * Runs the text-to-speech screen: the user types text with pause tags, picks a voice anchor, a
 * speed and background music, then either previews the speech or composes a final file through the
 * shared SynthesizerManage singleton. Preview runs startPlayback, beginSynthesis,
 * stripSilenceTags, synthesizeAll and startSynthesizing. The synthesizer then calls back into this
 * class, and the handler plays the numbered segment files in the temporary directory one after
 * another, with currentSegmentIndex and finishedSegmentIndex marking how far playback and
 * synthesis have got. Compose runs composeAudio and startSynthesizeFlow with stopRequested set,
 * and ends in openTtsSettings, which starts TTsSettingsActivity2. Any change to text, anchor,
 * speed or membership calls resetSynthesis, which discards the cached segments. RxBus "refresh"
 * events from other screens reload the anchors, music, speed or text.
 */
package com.my.banana.ui.fragment;

import com.my.banana.common.util.ToastUtil;
import com.my.banana.common.util.StorageChecker;
import com.my.banana.common.util.PrefsHelper;
import com.my.banana.common.util.DurationFormatter;
import com.my.banana.common.util.ErrorReporter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.base.download.DownloadManage;
import com.my.banana.base.download.DownloadTask;
import com.my.banana.base.play.AudioPlayback;
import com.my.banana.base.play.AudioPlayer;
import com.my.banana.base.ui.BaseFragment;
import com.my.banana.bl.aliyunplayer.AliyunPlayerManager;
import com.my.banana.bl.bizinterface.RequestHelper;
import com.my.banana.bl.bizinterface.model.AnchorDetail;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.bl.db.CoinAccount;
import com.my.banana.ffmpeg.FfmpegCMD;
import com.my.banana.bl.rxbus.PlayerService;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.bl.tts.Anchor;
import com.my.banana.bl.tts.AnchorManager;
import com.my.banana.bl.tts.BaseSynthesizer;
import com.my.banana.bl.tts.SynthesizerManage;
import com.my.banana.login.callback.Action;
import com.my.banana.login.callback.CodeListener;
import com.my.banana.login.callback.ListListener;
import com.my.banana.common.member.MemberManager;
import com.my.banana.Analytics;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.ScreenUtil;
import com.my.banana.common.util.SensitiveTextChecker;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.CoinUnlockDialog;
import com.my.banana.dialog.CommonDialog;
import com.my.banana.dialog.ConfirmDialog2;
import com.my.banana.dialog.DialogHelper;
import com.my.banana.dialog.LoadingDialog;
import com.my.banana.dialog.TextLimitDialog;
import com.my.banana.dialog.VipTipDialog2;
import com.my.banana.permission.PermissionRequester;
import com.my.banana.ui.adapter.UseAnchorAdapter;
import com.my.banana.ui.bgmusic.SelectMusicActivity;
import com.my.banana.ui.tts.AnchorActivity;
import com.my.banana.ui.tts.ExampleTxtActivity;
import com.my.banana.ui.tts.PolyphonicActivity;
import com.my.banana.ui.tts.SingleSyncActivity;
import com.my.banana.ui.tts.SpeedActivity;
import com.my.banana.ui.tts.TTsSettingsActivity2;
import com.my.banana.ui.usercenter.SpreadWebActivity;
import com.my.banana.ui.usercenter.CharacterPackageActivity;
import com.my.banana.ui.usercenter.ChargeActivity;
import com.my.utils.strings.StringUtil;
import com.my.widget.DelayTimeView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;


/**
 * Implements three listener interfaces: the synthesizer callbacks (onSynthesize...),
 * AudioPlayback.Listener (onPlayFinished) and the DelayTimeView progress listener (onProgress),
 * which sets the pause tag. The views below are bound by ButterKnife in onCreateView, so they may
 * only be used after that call.
 */
public class TTSFragment3 extends BaseFragment
        implements BaseSynthesizer.SynthesizerManageListener, AudioPlayback.Listener, DelayTimeView.ProgressListener {
    @BindView(R.id.mAnchorGv)
    GridView mAnchorGv;
    @BindView(R.id.mMusicNameTv)
    TextView mMusicNameTv;
    @BindView(R.id.mEditText)
    EditText mEditText;
    @BindView(R.id.mSpeedTv)
    TextView mSpeedTv;
    @BindView(R.id.mPlayTv)
    TextView mPlayTv;
    @BindView(R.id.mSizeTv)
    TextView mSizeTv;
    @BindView(R.id.mTTSPanel)
    LinearLayout mTTSPanel;
    @BindView(R.id.mDelayPanel)
    LinearLayout mDelayPanel;
    @BindView(R.id.mTxtTv)
    TextView mTxtTv;
    @BindView(R.id.mSpeedLl)
    LinearLayout mSpeedLl;
    @BindView(R.id.mProgressTv)
    TextView mProgressTv;
    @BindView(R.id.delayView)
    DelayTimeView delayView;
    @BindView(R.id.mRoot)
    LinearLayout mRoot;
    /**
     * Adapter of the quick anchor grid. OnItemClick treats the position one past the end of
     * anchorList as the cell that opens the full anchor page.
     */
    UseAnchorAdapter anchorAdapter;
    /**
     * Created lazily by message 106, closed by 110, openTtsSettings or the synthesis callbacks,
     * and set back to null so that the next 106 builds a new dialog.
     */
    LoadingDialog progressDialog;
    /**
     * The 20000 here is only a default; onCreateView replaces it through updateMaxTextLength, and
     * the text watcher cuts input to this length.
     */
    private int maxTextLength = 20 * 1000;
    /**
     * Replaced from RemoteConfig in onCreateView. Text longer than this goes through the coin
     * payment path unless ttsData is VIP or already purchased.
     */
    private int freeTextLimit = 5000;
    /**
     * Set when composing or when leaving for another screen, and cleared by synthesizeAll and
     * message 102. While it is set, progress goes to the synthesis dialog, onSynthesizeEnd opens
     * the settings page, playback does not auto-advance, and no "preview finished" dialog is
     * shown.
     */
    private boolean stopRequested = false;
    /**
     * True while a voice segment is playing; startPlayback treats a second tap as stop while it is
     * set.
     */
    private boolean isPlayingAudio = false;
    /**
     * Set the first time a payment dialog is shown and not cleared in this class, so later
     * attempts skip the dialog and go straight to the coin balance check.
     */
    private boolean payDialogShowing = false;
    /**
     * Fake progress state for message 107: progressTicks counts the ticks and estimatedTotal is
     * the percentage reached at the last tick. For example, estimatedTotal 80 and estimatedTicks
     * 20 at tick 10 show 80*10/20 = 40.
     */
    int progressTicks;
    int estimatedTotal;
    /**
     * Created in setupView and handed to MemberManager. Its text and textLength are rewritten from
     * the editor before each synthesis.
     */
    private TTSData ttsData = null;
    private boolean keyboardShown = false;
    /**
     * The tag inserted at the cursor by the insert button. onProgress rewrites it from the delay
     * slider, and closing the keyboard restores the default.
     */
    String pauseTag = "[0.5秒]";
    List<AnchorDetail.AnchorBean> anchorList = new ArrayList<>();
    /**
     * Editor text at the time of the last stripSilenceTags. The text watcher and the "vip" event
     * compare against it to decide whether cached audio is stale; before the first synthesis it is
     * null, so every edit resets.
     */
    private String lastText = null;
    @BindView(R.id.delay_rl)
    RelativeLayout delayLayout;
    private TextWatcher editTextWatcher;
    /**
     * Plays the background music track next to the voice at volume 0.25. Message 105 may set it to
     * null, and message 102 recreates it when needed.
     */
    private AudioPlayer ttsPlayer;
    /**
     * Index of the segment file being played or waited for.
     */
    private int currentSegmentIndex = 0;
    /**
     * Highest segment index the synthesizer has reported finished through onSynthesizeFlameEnd;
     * resetSynthesis sets it back to 0.
     */
    private int finishedSegmentIndex = 0;
    /**
     * Number of fake progress ticks before message 107 stops; recomputed in startSynthesizing from
     * the voice and text length.
     */
    private int estimatedTicks = 20;


    // Temporary file of the synthesized segment with the given index.
    private String segmentPath(int idx) {
        // For example, index 3 gives the temporary directory plus ".3.mp3". resetSynthesis clears
        // that directory, which removes every segment file.
        return StoragePaths.getTmpDir() + "." + idx + ".mp3";
    }

    /**
     * Read from preferences in setupView. While it is false, loadAnchor swaps any voice id
     * containing "xzs" or "yzs" for "al_sijia".
     */
    boolean isShowYzs;

    // 102: playback started, 103: stop, 104: play first segment, 105: playback finished,
    // 106: show loading dialog, 107: fake synthesis progress tick, 110: dismiss loading dialog
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // A Handler built with no Looper binds to the thread that creates the fragment, so
        // synthesizer callbacks on worker threads can post UI work here.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 104:
                    // Always restarts from segment 0; message 102 posts this after the leading
                    // silence that was stripped from the text.
                    currentSegmentIndex = 0;
                    playSegment(segmentPath(currentSegmentIndex));
                    break;
                case 103:
                    // Stops synthesis, the segment player and the music. stopPlayback(false) then
                    // queues 105 with false, so the button resets without the "preview finished"
                    // dialog.
                    SynthesizerManage.instance(getActivity()).cancel();
                    if (isPlayingAudio) {
                        AliyunPlayerManager.getInstance().release();
                        if (ttsPlayer != null) {
                            ttsPlayer.stop();
                        }
                    }
                    stopPlayback(false);
                    isPlayingAudio = false;
                    break;
                case 102:
                    userStopped = false;
                    stopRequested = false;
                    isPlayingAudio = true;
                    // Waits out the leading silence before the first segment; for example,
                    // startSilence 1.5 delays message 104 by 1500 ms.
                    handler.sendEmptyMessageDelayed(104, (long) (startSilence * 1000));
                    mPlayTv.setText(R.string.click_pause);
                    if (progressDialog != null) {
                        progressDialog.dismissIfShowing();
                        mRoot.setKeepScreenOn(false);
                    }
                    // Background music plays only when refreshMusicList resolved a track with a
                    // local path, and only if that file exists.
                    if (currentTask != null && currentTask.localPath != null) {
                        if (ttsPlayer == null) {
                            ttsPlayer = new AudioPlayer();
                            ttsPlayer.setVolume(0.25f);
                        }
                        // A track path naming diamond.wav is redirected to diamond.mp3 in the
                        // music directory, the same path refreshMusicList gives the built-in
                        // track.
                        if (currentTask.localPath.contains("diamond.wav")) {
                            currentTask.localPath = StoragePaths.getMusicDir() + "diamond.mp3";
                        }
                        if (FileUtil.isExistingFile(currentTask.localPath)) {
                            ttsPlayer.play(currentTask.localPath);
                        }
                    }
                    break;
                case 110:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                    break;
                case 107:
                    // Each tick advances the fake progress, and the shown value is capped at 99 so
                    // the dialog never reads complete before the real end. For example,
                    // estimatedTotal 120, estimatedTicks 20 and tick 18 give 108, which shows as
                    // 99.
                    progressTicks++;
                    if (progressTicks > estimatedTicks) {
                        handler.removeMessages(107);
                    } else {
                        if (synthDialog != null) {
                            int dynamicProgress = estimatedTotal * progressTicks / estimatedTicks;
                            if (dynamicProgress < 100) {
                                synthDialog.updateProgress(100, dynamicProgress);
                            } else {
                                synthDialog.updateProgress(100, 99);
                            }
                        }
                        // Reschedules every 2 seconds until estimatedTicks is passed;
                        // onSynthesizeBufferProgress removes pending ticks once real progress
                        // arrives during compose.
                        handler.sendEmptyMessageDelayed(107, 2000);
                    }
                    break;
                case 106:
                    // msg.obj carries the dialog text, but it only takes effect when a new dialog
                    // is created; an existing dialog is reshown with its first text. That is why
                    // onSynthesizeCombine nulls progressDialog before posting a new text.
                    String msg1 = (String) msg.obj;
                    if (progressDialog == null && getActivity() != null) {
                        progressDialog = new LoadingDialog(getActivity(), msg1);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCallback(new LoadingDialog.DismissCallback() {
                            @Override
                            public boolean canDismiss() {
                                // Answering false here keeps the loading dialog from being closed
                                // by the user; the code closes it with dismiss() or
                                // dismissIfShowing().
                                return false;
                            }
                        });
                    }
                    progressDialog.showIfNotShowing();
                    break;
                case 105:
                    // Stops the music player only if it is still playing, and drops it so the next
                    // 102 creates a fresh one.
                    if (ttsPlayer != null && ttsPlayer.isPlaying()) {
                        ttsPlayer.stop();
                        ttsPlayer = null;
                    }
                    // msg.obj is the Boolean passed by stopPlayback or playSegment. The completion
                    // dialog appears only for a natural end (true) with no stop requested.
                    boolean isNextPlay = (boolean) msg.obj;
                    isPlayingAudio = false;
                    if (!stopRequested && isNextPlay) {
                        DialogHelper.showCheckNextDialog(getActivity(), "试听完成，请点击'立即合成'。");
                    }
                    if (mPlayTv != null) {
                        mPlayTv.setText(R.string.click_play);
                        mPlayTv.invalidate();
                    }
                    break;
            }
        }
    };

    private void addTextWatcher() {
        // The watcher is added only once, even if this method runs again.
        if (editTextWatcher == null) {
            editTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String temp = mEditText.getText().toString();
                    // Any change away from the last synthesized text discards the cached segments
                    // and PCM, so stale audio is never replayed for edited text.
                    if (TextUtils.isEmpty(lastText) || !lastText.equals(temp)) {
                        resetSynthesis();
                    }
                    String content = mEditText.getText().toString();
                    // Setting the truncated text calls this watcher again with text at the limit,
                    // so the cut and the tip happen once. For example, pasting 20005 characters
                    // with a 20000 limit leaves 20000 and shows "20000/20000".
                    if (content.length() > maxTextLength) {
                        content = content.substring(0, maxTextLength);
                        mEditText.setText(content);
                        DialogHelper.showTipDialog(getActivity(), null, "最多支持" + maxTextLength + "字，您输入的字数超过最大字数，已经为您截断");
                    }
                    mSizeTv.setText(content.length() + "/" + maxTextLength);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            mEditText.addTextChangedListener(editTextWatcher);
        }
    }

    float startSilence;
    float endSilence;

    // Removes leading and trailing pause tags from the text and keeps their total length as silence.
    private void stripSilenceTags() {
        lastText = mEditText.getText().toString();
        List<String> durations = new ArrayList<String>();
        // Collects the number inside every pause tag in ttsData.text, in text order; callers must
        // have set ttsData.text first.
        Matcher matcher = DurationFormatter.matcher(ttsData.text);
        while (matcher.find()) {
            durations.add(matcher.group(1));
        }
        String origText = ttsData.text;
        startSilence = 0;
        endSilence = 0;
        int index = 0;
        // Strips leading tags only while they appear in list order. For "[1秒][0.5秒]hi[2秒]", "[1秒]"
        // (1+3 characters) and then "[0.5秒]" (3+3) are removed, so startSilence is 1.5. The +3
        // covers the brackets and the unit character.
        while (index < durations.size() && origText.startsWith("[" + durations.get(index) + "秒]")) {
            origText = origText.substring(durations.get(index).length() + 3);
            startSilence += Float.parseFloat(durations.get(index));
            index++;
        }
        index = durations.size() - 1;
        // Walks the list backwards from the last tag. In the same example "[2秒]" is removed,
        // endSilence is 2 and the text becomes "hi"; tags inside the text stay for the
        // synthesizer.
        while (index > -1 && origText.endsWith("[" + durations.get(index) + "秒]")) {
            origText = origText.substring(0, origText.length() - durations.get(index).length() - 3);
            endSilence += Float.parseFloat(durations.get(index));
            index--;
        }
        ttsData.text = origText;
    }

    private void startPlayback() {
        // Before a preview, playback elsewhere in the app is stopped: a "stop_play" event is
        // posted and PlayerService is stopped.
        PrefsHelper.put(getActivity(), "refuse_sdcard", false);
        PrefsHelper.remove(MyApplication.getInstance(), "loop_index");
        RxBus.get().post("refresh", new RefreshEvent("stop_play"));
        Intent intent = new Intent(getActivity(), PlayerService.class);
        getActivity().stopService(intent);
        String content = mEditText.getText().toString().trim();
        if (StringUtil.isNotEmpty(content)) {
            // A second tap while a preview plays stops it. Pending 102, 104 and 105 messages are
            // removed so that a queued start or finish cannot restart playback after the stop.
            if (isPlayingAudio) {
                handler.removeMessages(102);
                handler.removeMessages(105);
                handler.removeMessages(104);
                isPlayingAudio = false;
                SynthesizerManage.instance(getActivity()).cancel();
                AliyunPlayerManager.getInstance().release();
                if (currentTask != null) {
                    if (ttsPlayer != null) {
                        ttsPlayer.stop();
                    }
                }
                resetPlayButton();
                return;
            }
            // For an SVIP-only anchor, a user without SVIP gets TextLimitDialog; on confirm only
            // the first getSvipTextLimit characters are synthesized. For example, with a limit of
            // 300, a 1000-character text previews its first 300.
            if (AppPreferences.getInstance().isSVipVoicePerson()) {
                if (!MemberManager.getInstance(getActivity()).isSvip()) {
                    TextLimitDialog dialog = new TextLimitDialog(getActivity());
                    dialog.setText(mEditText.getText().toString().trim());
                    dialog.setListener(new Action() {
                        @Override
                        public void run() {
                            int textLimit = RemoteConfig.getInstance().getSvipTextLimit();
                            String str = mEditText.getText().toString().trim();
                            if (str.length() > textLimit) {
                                ttsData.text = str.substring(0, textLimit);
                            } else {
                                ttsData.text = str;
                            }
                            ttsData.textLength = ttsData.text.length();
                            //SVIP playback analytics
                            HashMap<String, String> params = new HashMap<>();
                            params.put("appid", "YOUR_APP_ID");
                            params.put("userId", UserInfo.getInstance().userId);
                            params.put("voiceName", AppPreferences.getInstance().getVoicePersonName());
                            // "0" marks a preview by a user without SVIP; the SVIP branch below
                            // sends "1" for the same event.
                            params.put("isSvip", "0");
                            params.put("textSize", ttsData.textLength + "");
                            Analytics.onEvent(getActivity(), "PLAY_SVIP", params);
                            beginSynthesis();
                        }
                    });
                    dialog.show();
                    return;
                } else {
                    ttsData.text = mEditText.getText().toString().trim();
                    ttsData.textLength = ttsData.text.length();
                    //SVIP playback analytics
                    HashMap<String, String> params = new HashMap<>();
                    params.put("appid", "YOUR_APP_ID");
                    params.put("userId", UserInfo.getInstance().userId);
                    params.put("voiceName", AppPreferences.getInstance().getVoicePersonName());
                    params.put("isSvip", "1");
                    params.put("textSize", ttsData.textLength + "");
                    Analytics.onEvent(getActivity(), "PLAY_SVIP", params);
                }
            } else {
                ttsData.text = mEditText.getText().toString().trim();
                ttsData.textLength = ttsData.text.length();
            }
            beginSynthesis();
        } else {
            // Reached when the trimmed text is empty.
            Toast.makeText(getActivity(), "请输入内容", Toast.LENGTH_LONG).show();
        }
    }

    private void setupView() {
        setupTitleBar();
        // The flag must be read before loadAnchor, which uses it to replace disabled voice ids.
        isShowYzs = (boolean) PrefsHelper.get(getActivity(), "isShowYZS", false);
        // The adapter must exist before loadAnchor, which reads and sets its selection.
        anchorAdapter = new UseAnchorAdapter(getActivity());
        mAnchorGv.setAdapter(anchorAdapter);
        loadAnchor();
        SynthesizerManage.instance(getActivity()).clearPcmFile();
        ttsPlayer = new AudioPlayer();
        ttsPlayer.setVolume(0.25f);
        ttsData = new TTSData();
        // The same TTSData instance is shared with MemberManager, so later changes to its text are
        // visible there.
        MemberManager.getInstance(getActivity()).setTtsData(ttsData);
        mSizeTv.setText("0/" + maxTextLength);
        delayView.setProgressListener(this);
        watchKeyboard();
        // The watcher is added before the cached text is restored, so restoring updates the
        // counter and runs the reset check. restoreCachedText runs twice here, once through
        // restoreInput.
        addTextWatcher();
        this.restoreInput();
        restoreCachedText();
    }

    private void loadAnchor() {
        if (!isShowYzs) {
            String voiceId = AppPreferences.getInstance().getVoicePersonId();
            // A stored voice that is disabled by the isShowYzs flag or by RemoteConfig falls back
            // to "al_sijia" before the lookup below.
            if (voiceId.contains("xzs") || voiceId.contains("yzs")) {
                AppPreferences.getInstance().setVoicePersonId("al_sijia");
            }
        }
        if (!RemoteConfig.getInstance().isSbcEnable()) {
            String voiceId = AppPreferences.getInstance().getVoicePersonId();
            if (voiceId.contains("sbc")) {
                AppPreferences.getInstance().setVoicePersonId("al_sijia");
            }
        }
        String currentPerson = AppPreferences.getInstance().getVoicePersonName();
        Anchor anchor = AnchorManager.instance().getAnchorByName(currentPerson);
        int pos = -1;
        String anchorName = "思佳";
        if (anchor != null) {
            anchorName = anchor.getDetail().getAnchor().getName();
            // If the resolved anchor name differs from the adapter's current selection, cached
            // synthesis is discarded and the speed returns to the default 50.
            if (!anchorName.equals(anchorAdapter.getItem(anchorAdapter.getSelectedPosition()))) {
                resetSynthesis();
                AppPreferences.getInstance().setVoiceSpeed(50);
            }
            // Finds the anchor in the stored quick list; pos stays -1 if the anchor is not there.
            anchorList = AppPreferences.getInstance().getVoiceList();
            for (int i = 0; i < anchorList.size(); i++) {
                String name = anchorList.get(i).getName();
                if (anchorName.equals(name)) {
                    pos = i;
                    break;
                }
            }
        } else {
            // With no anchor for the stored name, the local anchors are loaded and the first cell
            // is selected.
            AnchorManager.instance().loadLocalAnchor();
            pos = 0;
        }
        SynthesizerManage.instance(getActivity()).mTotalBufferProgress = 0;
        SynthesizerManage.instance(getActivity()).clearPcmFile();
        // Every call resets the voice speed to the default 50.
        AppPreferences.getInstance().setVoiceSpeed(50);
        if (pos == -1) {
            // Current anchor is not in the quick list: put it in front
            anchorList.remove(2);
            AnchorDetail.AnchorBean anchorBean = new AnchorDetail.AnchorBean();
            anchorBean.setId(AppPreferences.getInstance().getVoicePersonId());
            anchorBean.setName(anchorName);
            anchorBean.setUrl(anchor.getDetail().getAnchor().getUrl());
            anchorBean.setIssvip(anchor.getDetail().getAnchor().getIssvip());
            anchorBean.setIssrt(anchor.getDetail().getAnchor().getIssrt());
            anchorBean.setLg(anchor.getDetail().getAnchor().getLg());
            anchorList.add(0, anchorBean);
            AppPreferences.getInstance().setVoiceList(anchorList);
            pos = 0;
            anchorAdapter.setSelectedPosition(pos);
        } else {
            anchorAdapter.setSelectedPosition(pos);
        }
        // Falls back to the stored list if the code above left it null or empty.
        if (anchorList == null || anchorList.isEmpty()) {
            anchorList = AppPreferences.getInstance().getVoiceList();
        }
        anchorAdapter.setAnchors(anchorList);
        anchorAdapter.notifyDataSetChanged();
        if (AppPreferences.getInstance().isVoiceEmotion()) {
            SynthesizerManage.instance(getActivity()).mTotalBufferProgress = 0;
            AppPreferences.getInstance().setVoiceSpeed(50);
        }
        updateMusicName(AppPreferences.getInstance().getBackgroundMusicName());
        refreshMusicList();
        mSpeedTv.setText(getSpeedText());
    }

    private void openHelp(View v) {
        Intent intent = new Intent();
        // Opens the help page in the in-app web activity.
        SpreadWebActivity.start(requireActivity(), null, "http://www.help.example/app/android/help/yyhczs/index.html");
    }

    private void requestPlayPermission() {
        // Requests the all-files storage permission through XXPermissions. Only onGranted is
        // handled, so startPlayback runs after a grant and nothing happens on denial.
        XXPermissions checker = XXPermissions.with(requireActivity());
        checker.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
        checker.interceptor(new PermissionRequester());
        checker.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // SDK setup that depends on the permission is done before the first synthesis.
                MyApplication.getInstance().initSdkAfterPermission();
                startPlayback();
            }
        });
    }

    private void updateMusicName(final String text) {
        // Posts to the UI thread because this can be called from event or synthesis contexts.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty name shows the "empty" label and switches background music off in
                // preferences.
                if (StringUtil.isEmpty(text) || "".equals(text)) {
                    mMusicNameTv.setText(getString(R.string.empty));
                    AppPreferences.getInstance().setIsBackgroundMusic(false);
                } else {
                    AppPreferences.getInstance().setIsBackgroundMusic(true);
                    mMusicNameTv.setText(text);
                }
            }
        });
    }

    CommonDialog.ButtonListener synthDialogListener = new CommonDialog.ButtonListener() {
        @Override
        public void onLeftClick() {
        }

        @Override
        public void onRightClick() {
            // The right button cancels synthesis; the left button does nothing.
            SynthesizerManage.instance(getActivity()).cancel();
        }
    };
    private CommonDialog synthDialog;

    private void resetPlayButton() {
        // Stops only the music player and restores the play label; voice segment playback is
        // stopped by the callers.
        if (ttsPlayer != null) {
            ttsPlayer.stop();
        }
        if (mPlayTv != null) {
            mPlayTv.setText(R.string.click_play);
            mPlayTv.invalidate();
        }
    }

    private void showSynthDialog() {
        // The dialog is reused across runs and its progress is reset to 0. Cancelable is false, so
        // only its buttons or the code close it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (synthDialog == null) {
                    synthDialog = new CommonDialog(synthDialogListener, requireActivity());
                }
                synthDialog.showConfirm("合成中，请稍候", null);
                synthDialog.setCancelable(false);
                synthDialog.showProgress(0);
            }
        });
    }

    public static void hideKeyboard(Activity activity) {
        View currentFocus = activity.getCurrentFocus();
        // Does nothing when no view has focus, because there is no window token to hide from.
        if (currentFocus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void synthesizeAll() {
        hideKeyboard(getActivity());
        stopRequested = false;
        try {
            // The text check runs on a new thread so the UI is not blocked; its listener posts UI
            // work through the handler or runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        synthesizeText(mEditText.getText().toString(), new ListListener() {
                            @Override
                            public void onListResult(int errorCode, List<String> list, String msg) {
                                // An errorCode of 0 means the text passed the check; any other
                                // code shows the sensitivity reminder with the returned message.
                                if (errorCode == 0) {
                                    Message message = new Message();
                                    message.what = 106;
                                    message.obj = "正在合成...";
                                    handler.sendMessage(message);
                                    // If synthesis did not finish, the segment after the last
                                    // finished one may be partial and is deleted before
                                    // continuing. For example, finishedSegmentIndex 2 deletes
                                    // ".3.mp3".
                                    if (!SynthesizerManage.instance(getActivity()).isComplete) {
                                        String filePath = segmentPath(finishedSegmentIndex + 1);
                                        FileUtil.deleteIfExists(filePath);
                                    }
                                    // true asks the synthesizer to continue from the existing
                                    // segments, which is the preview mode; compose passes false.
                                    startSynthesizing(true);
                                } else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogHelper.showTipDialog(getActivity(), new CommonDialog.ButtonListener() {
                                                @Override
                                                public void onLeftClick() {

                                                }

                                                @Override
                                                public void onRightClick() {

                                                }
                                            }, getString(R.string.sensitivity_remind) + "\n" + msg);
                                        }
                                    });
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestComposePermission() {
        // Same permission request as requestPlayPermission, but a grant leads to composeAudio.
        XXPermissions checker = XXPermissions.with(requireActivity());
        checker.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
        checker.interceptor(new PermissionRequester());
        checker.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                MyApplication.getInstance().initSdkAfterPermission();
                composeAudio();
            }
        });
    }

    private void startSynthesizeFlow() {
        // Marks a compose. This stops auto-advancing preview playback and makes onSynthesizeEnd
        // open the settings page.
        stopRequested = true;
        if (isPlayingAudio) {
            isPlayingAudio = false;
            AliyunPlayerManager.getInstance().release();
            resetPlayButton();
        }
        // With no first segment there is nothing cached, so the progress state is cleared. A
        // zero-byte first segment is reported and everything is reset.
        if (!FileUtil.isExistingFile(segmentPath(0))) {
            SynthesizerManage.instance(getActivity()).mTotalBufferProgress = 0;
            SynthesizerManage.instance(getActivity()).isWorking = false;
        } else {
            if (FileUtil.getFileSizeByPath(getActivity(), segmentPath(0)) == 0) {
                ErrorReporter.report("clearCache()");
                resetSynthesis();
            }
        }
        SynthesizerManage.instance(getActivity()).isContinue = false;
        // At 100 percent the audio is already complete, so the PCM is saved and the settings page
        // opens without synthesizing again.
        if (SynthesizerManage.instance(getActivity()).mTotalBufferProgress >= 100) {
            SynthesizerManage.instance(getActivity()).isMulti = false;
            SynthesizerManage.instance(getActivity()).pauseSpeaking();
            SynthesizerManage.instance(getActivity()).savePcmFileAndDeleteSrcFile();
            SynthesizerManage.instance(getActivity()).cancel();
            openTtsSettings();
        } else if (SynthesizerManage.instance(getActivity()).mTotalBufferProgress >= 1 && SynthesizerManage.instance(getActivity()).mTotalBufferProgress < 95 && SynthesizerManage.instance(getActivity()).isWorking) {
            showSynthDialog();
            if (!SynthesizerManage.instance(requireActivity()).isWorking || SynthesizerManage.instance(requireActivity()).isOver) {
                if (!SynthesizerManage.instance(requireActivity()).isComplete) {
                    String filePath = segmentPath(finishedSegmentIndex);
                    FileUtil.deleteIfExists(filePath);
                }
                SynthesizerManage.instance(getActivity()).pauseSpeaking();
                SynthesizerManage.instance(getActivity()).cancel();
                startSynthesizing(false);
            }
        } else {
            // Covers 0 percent, 95 to 99 percent, and any state where nothing is working. With no
            // synthesizer file, the text is checked and synthesized from scratch; an existing file
            // is saved and opened directly.
            if (!SynthesizerManage.instance(getActivity()).isWorking) {
                if (!FileUtil.isExistingFile(SynthesizerManage.instance(getActivity()).getSynthesizerFilePath())) {
                    try {
                        synthesizeText(mEditText.getText().toString(), new ListListener() {
                            @Override
                            public void onListResult(int errorCode, List<String> list, String msg) {
                                if (errorCode == 0) {
                                    startSynthesizing(false);
                                    showSynthDialog();
                                } else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogHelper.showTipDialog(getActivity(), new CommonDialog.ButtonListener() {
                                                @Override
                                                public void onLeftClick() {

                                                }

                                                @Override
                                                public void onRightClick() {

                                                }
                                            }, getString(R.string.sensitivity_remind) + "\n" + msg);
                                        }
                                    });
                                }
                            }
                        });
                    } catch (Exception e) {
                        try {
                            ErrorReporter.report("Next step: " + e.getMessage());
                        } catch (Exception e1) {
                            ErrorReporter.report("String check exception: " + e1.getMessage());
                        }
                    }
                } else {
                    SynthesizerManage.instance(getActivity()).savePcmFileAndDeleteSrcFile();
                    openTtsSettings();
                }
            } else {
                // The synthesizer is marked as working outside the ranges above, so it is started
                // in compose mode with the dialog shown.
                startSynthesizing(false);
                showSynthDialog();
            }
        }
    }

    private void restoreCachedText() {
        // Restores the draft saved in onPause under "cache" and places the cursor at the end of
        // the text.
        String cachedText = (String) PrefsHelper.get(getActivity(), "cache", "");
        if (StringUtil.isNotEmpty(cachedText)) {
            mEditText.setText(cachedText);
        }
        int cursor = mEditText.getText().toString().length();
        cursor = cursor < 0 ? 0 : cursor;
        mEditText.setSelection(cursor);
    }

    private void restoreInput() {
        restoreCachedText();
    }

    private void openTtsSettings() {
        // Prefers the TTSData held by the synthesizer and falls back to this fragment's copy; the
        // current voice name and id are stamped on it.
        TTSData ttsData = SynthesizerManage.instance(getActivity()).mTtsData;
        ttsData = ttsData == null ? this.ttsData : ttsData;
        ttsData.voiceName = AppPreferences.getInstance().getVoicePersonName();
        ttsData.voiceId = AppPreferences.getInstance().getVoicePersonId();
        // Stops any preview and drops queued 102, 103 and 104 messages before leaving the screen.
        cancelSynthesis();
        // The settings page needs a raw PCM file name. The silences stripped from the text are
        // passed as the "start" and "end" extras.
        if (ttsData != null && ttsData.rawPcmFileName != null) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), TTsSettingsActivity2.class);
            intent.putExtra("key_tts_data", ttsData);
            intent.putExtra("start", startSilence);
            intent.putExtra("end", endSilence);
            startActivity(intent);
            if (synthDialog != null) {
                synthDialog.dismiss();
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        } else {
            // Without a PCM file the result is unusable, so the user is told to synthesize again
            // and the cache is reset.
            ToastUtil.show(requireActivity(), "合成异常，请重新合成!");
            ErrorReporter.report("clearCache()");
            resetSynthesis();
        }
    }

    private void watchKeyboard() {
        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    int naHeight = getActivity().getWindow().getDecorView().getHeight();
                    Rect rect = new Rect();
                    getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    int visibleHeight = rect.bottom;
                    // The keyboard counts as open when the visible frame ends at least 50 dp above
                    // the decor bottom. For example, a decor height of 2340 px with a visible
                    // bottom of 1500 px counts as open.
                    boolean isKeyboardShown = naHeight != visibleHeight && naHeight - visibleHeight >= ScreenUtil.dpToPx(50.0f);
                    // While the keyboard is open, this branch runs on every layout pass, so
                    // "keyboard_open" can be posted many times. The close branch runs once per
                    // open-close cycle because of keyboardShown.
                    if (isKeyboardShown) {
                        keyboardShown = true;
                        mTTSPanel.setVisibility(View.GONE);
                        mDelayPanel.setVisibility(View.VISIBLE);
                        RxBus.get().post("refresh", new RefreshEvent("keyboard_open"));
                    } else if (keyboardShown) {
                        // Closing the keyboard resets the pause tag to the default and swaps the
                        // delay panel back for the TTS panel.
                        pauseTag = "[0.5秒]";
                        keyboardShown = false;
                        mTTSPanel.setVisibility(View.VISIBLE);
                        mDelayPanel.setVisibility(View.GONE);
                        RxBus.get().post("refresh", new RefreshEvent("keyboard_close"));
                        mRoot.requestFocus();
                    }
                }
            }
        });
    }

    boolean userStopped;

    private void stopPlayback(boolean isFinished) {
        // Pauses synthesizer speech, then queues message 105 after the trailing silence; for
        // example, endSilence 2 delays it by 2000 ms. Nothing is queued while ttsPlayer is null.
        SynthesizerManage.instance(getActivity()).pauseSpeaking();
        if (ttsPlayer != null) {
            Message msg = new Message();
            msg.obj = isFinished;
            msg.what = 105;
            handler.sendMessageDelayed(msg, (long) (endSilence * 1000));
        }
    }

    private void beginSynthesis() {
        ttsData.voiceName = AppPreferences.getInstance().getVoicePersonName();
        currentSegmentIndex = 0;
        // Long text needs payment unless the data is VIP or already purchased. For example, with
        // freeTextLimit 5000, a 6000-character text takes this path.
        if (!ttsData.isVip && ttsData.textLength > freeTextLimit && !ttsData.mp3Purchased) {
            AnchorManager anchorManager = AnchorManager.instance();
            // price[0] is used as the coin cost for this voice and length; the array may be null.
            int[] anchorPrice = anchorManager.getAnchorPriceById(ttsData.voiceName, ttsData.textLength);
            if (UserInfo.getInstance().isLoggedIn()) {
                // After the payment dialog has been shown once, later attempts check the coin
                // balance directly without showing it again.
                if (payDialogShowing) {
                    final int[] price = anchorPrice;
                    if (price != null) {
                        int neededTokens = price[0];
                        int tokens = CoinAccount.getInstance(getActivity()).getCoinBalance();
                        if (tokens < neededTokens) {
                            showPurchaseDialog(neededTokens);
                            return;
                        } else {
                            stripSilenceTags();
                            synthesizeAll();
                        }
                    }
                    return;
                }
                // A full-screen dialog built from dialog_pay shows the coin cost and the free
                // limit. Only its OK button continues, after checking that the balance covers
                // price[0].
                final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.DialogStyle).create();
                dialog.show();
                payDialogShowing = true;
                Window window = dialog.getWindow();
                int[] screenSize = ScreenUtil.getDisplaySize(getActivity());
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.width = screenSize[0];
                layoutParams.height = screenSize[1];
                window.setAttributes(layoutParams);
                window.setContentView(R.layout.dialog_pay);
                TextView dlgHint = window.findViewById(R.id.hint);
                final int[] price = anchorPrice;
                dlgHint.setText(String.format(getString(R.string.pay_coins_total), price[0]));
                TextView dlgTxt = window.findViewById(R.id.content);
                dlgTxt.setText(String.format(getString(R.string.payment_remind), freeTextLimit, freeTextLimit));
                window.findViewById(R.id.dlg_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                window.findViewById(R.id.dlg_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (price != null) {
                            int neededTokens = price[0];
                            int tokens = CoinAccount.getInstance(getActivity()).getCoinBalance();
                            if (tokens < neededTokens) {
                                showPurchaseDialog(neededTokens);
                            } else {
                                stripSilenceTags();
                                synthesizeAll();
                            }
                        }
                    }
                });
            } else {
                // A user who is not logged in goes to showPurchaseDialog with the price, or 50
                // when no price is known; that method acts only when the balance is short.
                if (anchorPrice != null) {
                    showPurchaseDialog(anchorPrice[0]);
                } else {
                    showPurchaseDialog(50);
                }
            }
        } else {
            // Free-length, VIP or purchased text is synthesized directly.
            stripSilenceTags();
            synthesizeAll();
        }
    }

    private void setupTitleBar() {
        TextView title = mRoot.findViewById(R.id.title);
        title.setText("合成配音");
        View back = mRoot.findViewById(R.id.back);
        back.setVisibility(View.GONE);
        // Hands the header view to the base class; this screen hides the back button and shows the
        // help button.
        onViewInit(mRoot.findViewById(R.id.head));
        View help = mRoot.findViewById(R.id.help);
        help.setVisibility(View.VISIBLE);
        help.setOnClickListener(v -> openHelp(v));
    }

    /**
     * Background music track resolved by refreshMusicList, or null for no music. Message 102 plays
     * its localPath.
     */
    DownloadTask currentTask;

    private void updateMaxTextLength() {
        // Picks the limit by tier from RemoteConfig, and new SVIP accounts get the trial size. The
        // counter label shows the new limit after the next edit.
        if (MemberManager.getInstance(requireActivity()).isSvip()) {
            if (!UserInfo.getInstance().isNewAccount()) {
                maxTextLength = RemoteConfig.getInstance().getSvipMaxTextSize();
            } else {
                maxTextLength = RemoteConfig.getInstance().getSvipTrialMaxTextSize();
            }
        } else if (MemberManager.getInstance(requireActivity()).isVip()) {
            maxTextLength = RemoteConfig.getInstance().getVipMaxTextSize();
        } else {
            maxTextLength = RemoteConfig.getInstance().getMaxTextSize();
        }
    }

    private String getSpeedText() {
        // Speed is stored as a string; 50 is the default and shows the normal-speed label.
        int voiceSpeed = Integer.parseInt(AppPreferences.getInstance().getVoiceSpeed());
        if (50 == voiceSpeed) {
            return getString(R.string.read_speed);
        } else {
            DecimalFormat format = new DecimalFormat("0.00");
            // Otherwise the multiplier is 0.6 + speed/125 with two decimals: 75 gives 1.20X, 0
            // gives 0.60X and 100 gives 1.40X.
            float base = (float) voiceSpeed / 125;
            float speed = 0.6f + base;
            return format.format(speed) + "X";
        }
    }

    private void synthesizeText(String text, ListListener listener) {
        // Callers treat errorCode 0 from the listener as "text accepted" and show msg otherwise.
        SensitiveTextChecker.check(MyApplication.getInstance(), text, listener);
    }

    private void onAnchorChangeConfirm(VipTipDialog2 dialog, View v) {
        gotoAnchorPage();
        dialog.dismiss();
    }

    private void resetSynthesis() {
        // Discards everything tied to the current text, voice or settings. This is called for
        // edits, anchor and speed changes and failed syntheses.
        MyApplication.getInstance().initSdkAfterPermission();
        if (isPlayingAudio) {
            // Message 103 is handled later on the handler's thread, so playback stops after this
            // method returns.
            handler.sendEmptyMessage(103);
            SynthesizerManage.instance(requireActivity()).pauseSpeaking();
        }
        PrefsHelper.put(requireActivity(), "audioUrl", "");
        SynthesizerManage.instance(getActivity()).mTaskId = null;
        SynthesizerManage.instance(getActivity()).mTotalBufferProgress = 0;
        SynthesizerManage.instance(getActivity()).isWorking = false;
        SynthesizerManage.instance(getActivity()).isOnlySync = false;
        SynthesizerManage.instance(getActivity()).cancel();
        finishedSegmentIndex = 0;
        // Deleting the temporary directory removes every segment file, so the next preview or
        // compose starts from nothing.
        FileUtil.clearDirectory(StoragePaths.getTmpDir());
        String pcmFile = SynthesizerManage.instance(getActivity()).getRawPcmFilePath();
        FileUtil.deleteIfExists(pcmFile);
    }

    private void cancelSynthesis() {
        // Unlike resetSynthesis, this stops the current run and the queued playback steps but
        // keeps the cached files.
        SynthesizerManage.instance(getActivity()).cancel();
        handler.removeMessages(102);
        handler.removeMessages(103);
        handler.removeMessages(104);
        isPlayingAudio = false;
        AliyunPlayerManager.getInstance().release();
        resetPlayButton();
    }

    private void startSynthesizing(boolean isContinue) {
        SynthesizerManage.instance(getActivity()).isMulti = false;
        progressTicks = 0;
        String voiceId = AppPreferences.getInstance().getVoicePersonId();
        // The fake progress estimate comes from AppUtils.getCompressQuality and getLevelBySize for
        // this voice and text length; the first tick fires after 1 second.
        estimatedTotal = AppUtils.getCompressQuality(voiceId, ttsData.text.length());
        estimatedTicks = AppUtils.getLevelBySize(voiceId, ttsData.text.length());
        handler.sendEmptyMessageDelayed(107, 1000);
        SynthesizerManage.instance(getActivity()).isContinue = isContinue;
        // The fragment registers itself as listener right before start, so the callbacks of this
        // run reach it.
        SynthesizerManage.instance(getActivity()).setSynthesizerManageListener(this);
        SynthesizerManage.instance(getActivity()).start(ttsData);
    }

    private void showPurchaseDialog(int price) {
        int tokens = CoinAccount.getInstance(getActivity()).getCoinBalance();
        // Does nothing when the balance already covers the price. Logged-in users get the coin
        // unlock dialog; others are asked to log in.
        if (tokens < price) {
            if (UserInfo.getInstance().isLoggedIn()) {
                CoinUnlockDialog dialog = new CoinUnlockDialog(getActivity());
                dialog.setMode(CoinUnlockDialog.MODE_UNLOCK);
                dialog.setCoinCost(price);
                dialog.show();
            } else {
                ConfirmDialog2 dialog = new ConfirmDialog2(getActivity(), "温馨提示", "请登陆且开通会员后使用", "确定", "取消");
                dialog.setListener(new ConfirmDialog2.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Login is checked again when confirming, because it can change while the
                        // dialog is open.
                        if (UserInfo.getInstance().isLoggedIn()) {
                            Intent intent = new Intent(getActivity(), ChargeActivity.class);
                            intent.putExtra("index", 0);
                            getActivity().startActivity(intent);
                        } else {
                            AppUtils.openLoginPage(getActivity());
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            }
        }
    }

    private void gotoAnchorPage() {
        // Marks a stop so that segments finishing while the anchor page is open do not start
        // playback.
        stopRequested = true;
        resetPlayButton();
        AliyunPlayerManager.getInstance().release();
        Intent intent = new Intent();
        intent.setClass(getActivity(), AnchorActivity.class);
        intent.putExtra("from", "tts");
        startActivity(intent);
    }

    private void composeAudio() {
        // Proceeds for anchors that are not SVIP-only, or for SVIP users; otherwise a dialog
        // offers switching anchors.
        if (!AppPreferences.getInstance().isSVipVoicePerson() || MemberManager.getInstance(requireActivity()).isSvip()) {
            RxBus.get().post("refresh", new RefreshEvent("stop_play"));
            Intent intent = new Intent(getActivity(), PlayerService.class);
            getActivity().stopService(intent);
            PrefsHelper.put(getActivity(), "loop_index", -1);
            ttsData.text = mEditText.getText().toString().trim();
            ttsData.textLength = ttsData.text.length();
            ttsData.voiceName = AppPreferences.getInstance().getVoicePersonName();
            // Drops queued preview steps (play first segment, finish) so they cannot run during
            // compose.
            handler.removeMessages(105);
            handler.removeMessages(104);
            // Checks that storage is available and has free bytes before writing audio.
            if (!StorageChecker.check()) {
                ToastUtil.show(getActivity(), "存储卡加载异常，请检查后重试");
                return;
            } else {
                long availableBytes = StorageChecker.getFreeSpace(StorageChecker.getStoragePath());
                if (availableBytes <= 0) {
                    ToastUtil.show(getActivity(), "存储卡空间不足，请检查后重试");
                    return;
                }
            }
            String content = mEditText.getText().toString().trim();
            if (StringUtil.isNotEmpty(content)) {
                try {
                    // isOnlySync is set only when no preview segments exist and the text is under
                    // 5000 characters. For example, a first compose of 3000 characters sets it,
                    // while one after a preview does not. On an IOException the flag is left as it
                    // was.
                    if (FileUtil.listFilesRecursively(StoragePaths.getTmpDir()).size() == 0 && ttsData.text.length() < 5000) {
                        SynthesizerManage.instance(getActivity()).isOnlySync = true;
                    } else {
                        SynthesizerManage.instance(getActivity()).isOnlySync = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The same payment rules as beginSynthesis apply, but approval leads to
                // startSynthesizeFlow.
                if (!ttsData.isVip && ttsData.textLength > freeTextLimit && !ttsData.mp3Purchased) {
                    AnchorManager anchorManager = AnchorManager.instance();
                    int[] anchorPrice = anchorManager.getAnchorPriceById(ttsData.voiceName, ttsData.textLength);
                    if (payDialogShowing) {
                        final int[] price = anchorPrice;
                        if (price != null) {
                            int neededTokens = price[0];
                            int tokens = CoinAccount.getInstance(getActivity()).getCoinBalance();
                            if (tokens < neededTokens) {
                                showPurchaseDialog(neededTokens);
                            } else {
                                stripSilenceTags();
                                startSynthesizeFlow();
                            }
                        }
                        return;
                    }
                    final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.DialogStyle).create();
                    dialog.show();
                    payDialogShowing = true;
                    Window window = dialog.getWindow();
                    int[] screenSize = ScreenUtil.getDisplaySize(getActivity());
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.gravity = Gravity.CENTER;
                    layoutParams.width = screenSize[0];
                    layoutParams.height = screenSize[1];
                    window.setAttributes(layoutParams);
                    window.setContentView(R.layout.dialog_pay);
                    TextView dlgHint = window.findViewById(R.id.hint);
                    final int[] price = anchorPrice;
                    dlgHint.setText(String.format(getString(R.string.pay_coins_total), price[0]));
                    TextView dlgTxt = window.findViewById(R.id.content);
                    dlgTxt.setText(String.format(getString(R.string.payment_remind), freeTextLimit, freeTextLimit));
                    window.findViewById(R.id.dlg_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    window.findViewById(R.id.dlg_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (price != null) {
                                int neededTokens = price[0];
                                int tokens = CoinAccount.getInstance(getActivity()).getCoinBalance();
                                if (tokens < neededTokens) {
                                    showPurchaseDialog(neededTokens);
                                } else {
                                    stripSilenceTags();
                                    startSynthesizeFlow();
                                }
                            }
                        }
                    });
                } else {
                    stripSilenceTags();
                    startSynthesizeFlow();
                }
            } else {
                ToastUtil.show(getActivity(), "请输入内容");
            }
        } else {
            VipTipDialog2 dialog = new VipTipDialog2(requireActivity());
            dialog.configure("金牌主播", "该主播是金牌主播", "开通超级会员后，尽情使用", "暂不开通，切换主播>", v -> onAnchorChangeConfirm(dialog, v), 1);
            dialog.show();
        }
    }

    // Plays the given segment; empty segments are skipped while later ones are ready.
    private void playSegment(String filePath) {
        // A cancelled synthesizer means playback was stopped, so no further segment starts.
        if (SynthesizerManage.instance(requireActivity()).isCanceled) {
            return;
        }
        long size = FileUtil.getFileSizeByPath(getActivity(), filePath);
        // A size of 0 means the segment is not ready or is empty. It is skipped only if the next
        // file exists and synthesis has finished past the current index.
        if (0 == size) {
            String nextPath = segmentPath(currentSegmentIndex + 1);
            if (FileUtil.isExistingFile(nextPath) && finishedSegmentIndex > currentSegmentIndex) {
                int segIdx = currentSegmentIndex - 1;
                // Asks the synthesizer to continue every continueSize segments. For a continueSize
                // of 5, indexes 1 and 6 trigger it; index 0 gives -1 % 5 = -1 in Java, so it does
                // not.
                if (segIdx % BaseSynthesizer.continueSize == 0) {
                    SynthesizerManage.instance(getActivity()).continueSync();
                }
                currentSegmentIndex++;
                playSegment(segmentPath(currentSegmentIndex));
                return;
            }
            // When all audio is synthesized and the last finished segment is the current one,
            // playback ends with a "finished" message. Otherwise nothing happens here, and
            // onSynthesizeFlameEnd resumes playback later.
            if (SynthesizerManage.instance(getActivity()).mTotalBufferProgress == 100 && finishedSegmentIndex == currentSegmentIndex) {
                Message msg = new Message();
                msg.obj = true;
                msg.what = 105;
                handler.sendMessage(msg);
            }
        } else {
            // A ready segment closes any "synthesizing" dialog and lets the screen sleep again
            // before playing.
            if (progressDialog != null) {
                progressDialog.dismissIfShowing();
                mRoot.setKeepScreenOn(false);
            }
            isPlayingAudio = true;
            AliyunPlayerManager.getInstance().play(filePath, new AliyunPlayerManager.PlayerCallback() {
                @Override
                public boolean onCompletion() {
                    // When a segment completes, the same test as above decides whether to move on
                    // to the next segment.
                    String nextPath = segmentPath(currentSegmentIndex + 1);
                    if (FileUtil.isExistingFile((nextPath)) && finishedSegmentIndex > currentSegmentIndex) {
                        int segIdx = currentSegmentIndex - 1;
                        if (segIdx % BaseSynthesizer.continueSize == 0) {
                            SynthesizerManage.instance(getActivity()).continueSync();
                        }
                        currentSegmentIndex++;
                        playSegment(segmentPath(currentSegmentIndex));
                    } else {
                        if (SynthesizerManage.instance(getActivity()).mTotalBufferProgress == 100 && finishedSegmentIndex == currentSegmentIndex) {
                            Message msg = new Message();
                            msg.obj = true;
                            msg.what = 105;
                            handler.sendMessage(msg);
                        } else {
                            // Nothing plays while the loading dialog waits, so the next
                            // onSynthesizeFlameEnd plays the new segment.
                            isPlayingAudio = false;
                            Message message = new Message();
                            message.what = 106;
                            message.obj = "正在合成...";
                            handler.sendMessage(message);
                        }
                    }
                    return true;
                }
            });
        }
    }

    @OnItemClick(R.id.mAnchorGv)
    public void OnItemClick(int position) {
        // The position one past the last anchor is the extra cell that opens the full anchor page.
        if (position == anchorList.size()) {
            gotoAnchorPage();
        } else if (position == anchorAdapter.getSelectedPosition() && !AliyunPlayerManager.getInstance().isReleased()) {
            AliyunPlayerManager.getInstance().release();
            return;
        } else {
            anchorAdapter.setSelectedPosition(position);
            anchorAdapter.notifyDataSetChanged();
            // Choosing another anchor clears synthesis progress, restores speed 50 and stores the
            // anchor's name, SVIP flag, id, language and srt flag before playing its sample URL.
            SynthesizerManage.instance(getActivity()).mTotalBufferProgress = 0;
            SynthesizerManage.instance(getActivity()).clearPcmFile();
            AppPreferences.getInstance().setVoiceSpeed(50);
            AppPreferences.getInstance().setVoicePersonName(anchorList.get(position).getName());
            AppPreferences.getInstance().setIsSVipVoicePerson(anchorList.get(position).getIssvip());
            AppPreferences.getInstance().setVoicePersonId(anchorList.get(position).getId());
            AppPreferences.getInstance().setVoiceLanguage(anchorList.get(position).getLg());
            AppPreferences.getInstance().setIsSrt(anchorList.get(position).getIssrt());
            resetPlayButton();
            resetSynthesis();
            mPlayTv.setText("点击播放");
            mSpeedTv.setText(getSpeedText());
            AliyunPlayerManager.getInstance().play(anchorList.get(position).getUrl(), null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tts3, null);
        // Views must be bound before RxBus registration and setupView, because both can touch
        // them.
        ButterKnife.bind(this, root);
        RxBus.get().register(this);
        // The limits are read before setupView, which shows the counter with maxTextLength.
        freeTextLimit = RemoteConfig.getInstance().getFreeSaveTextSize();
        updateMaxTextLength();
        // Keeps the whole window's screen on while this fragment is shown.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setupView();
        return root;
    }

    @Override
    public void onSynthesizePause() {

    }

    @Override
    public void onSynthesizeReset() {

    }

    @Override
    public void onSynthesizeText(String text) {

    }

    @Override
    public void onDismissPlaceholder() {
        // Hides the pause length label that onProgress shows.
        mProgressTv.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resetPlayButton();
        AliyunPlayerManager.getInstance().release();
        // stopPlayback queues 105, but removeCallbacksAndMessages below clears it along with all
        // other pending messages, so no handler work runs after the view is gone.
        stopPlayback(false);
        SynthesizerManage.instance(getActivity()).cancel();
        RxBus.get().unregister(this);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
        String text = mEditText.getText().toString();
        // With auto-save on, empty text writes nothing, so an earlier draft stays stored.
        if (!AppPreferences.getInstance().isAutoSaveDraftEnable()) {
            // With auto-save off, no draft is kept.
            PrefsHelper.put(getActivity(), "cache", "");
        } else if (!StringUtil.isEmpty(text)) {
            PrefsHelper.put(getActivity(), "cache", text);
        }
    }

    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RefreshEvent event) {
        String action = event.action;
        if (action.equals("anchor")) {
            loadAnchor();
        } else if (action.equals("anchor_updata")) {
            int pos = anchorAdapter.getSelectedPosition();
            // Re-stores the selected anchor's attributes; if the selection is out of range,
            // anchors are reloaded and the default "al_sijia" voice is used.
            if (anchorList != null && anchorList.size() > pos) {
                AnchorDetail.AnchorBean detail = anchorList.get(pos);
                AppPreferences.getInstance().setVoicePersonName(detail.getName());
                AppPreferences.getInstance().setIsSVipVoicePerson(detail.getIssvip());
                AppPreferences.getInstance().setVoicePersonId(detail.getId());
                AppPreferences.getInstance().setVoiceLanguage(detail.getLg());
                AppPreferences.getInstance().setIsSrt(detail.getIssrt());
            } else {
                AnchorManager.instance().loadAnchors();
                AppPreferences.getInstance().setVoicePersonName("思佳");
                AppPreferences.getInstance().setVoicePersonId("al_sijia");
            }
            resetSynthesis();
            loadAnchor();
        } else if (action.equals("speed")) {
            String str = getSpeedText();
            // Resets synthesis only if the speed label actually changes.
            if (!str.equals(mSpeedTv.getText().toString())) {
                resetSynthesis();
            }
            mSpeedTv.setText(str);
        } else if (action.equals("music")) {
            updateMusicName(AppPreferences.getInstance().getBackgroundMusicName());
            refreshMusicList();
            // A new background track makes the next preview start from segment 0.
            currentSegmentIndex = 0;
        } else if (action.equals("txtInput")) {
            loadAnchor();
            resetSynthesis();
            AppPreferences.getInstance().setVoiceSpeed(50);
            restoreCachedText();
        } else if (action.equals("txtInput2")) {
            loadAnchor();
            String content = (String) PrefsHelper.get(requireActivity(), "cache", "");
            // Unlike "txtInput", this sets the cached text without an explicit reset. The text
            // watcher still resets if the text differs from lastText.
            mEditText.setText(content);
            mSpeedTv.setText(getSpeedText());
            updateMusicName(AppPreferences.getInstance().getBackgroundMusicName());
            refreshMusicList();
        } else if (action.equals("muiltInput")) {
            loadAnchor();
            resetSynthesis();
            AppPreferences.getInstance().setVoiceSpeed(50);
            restoreCachedText();
        } else {
            if (action.equals("save_file")) {
                resetSynthesis();
                return;
            }
            if (action.equals("reset")) {
                // Skipped while the synthesizer is in multi mode.
                if (!SynthesizerManage.instance(getActivity()).isMulti) {
                    resetSynthesis();
                    SynthesizerManage.instance(getActivity()).cancel();
                }
            } else if (action.equals("stopSyscIndex")) {
                // Only positions 0 and -1 stop and reset the current synthesis.
                if (event.position == 0 || event.position == -1) {
                    cancelSynthesis();
                    resetSynthesis();
                }
            } else if ("vip".equals(action)) {
                // A membership change resets synthesis unless the text is unchanged since the last
                // synthesis.
                if (TextUtils.isEmpty(lastText)) {
                } else if (lastText.equals(mEditText.getText().toString())) {
                    return;
                }
                resetSynthesis();
            } else if ("login".equals(action) || "userinfo".equals(action)) {
                updateMaxTextLength();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSynthesizeBufferProgress(int progress) {
        // Skipped once the activity is gone, and posted to the UI thread because the synthesizer
        // calls from elsewhere.
        if (!(getActivity() == null || getActivity().isFinishing())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // During compose, real progress replaces the fake ticks and is capped at 99
                    // until onSynthesizeEnd; for example, 100 shows as 99. During preview the
                    // dialog is closed instead.
                    if (stopRequested) {
                        if (synthDialog != null) {
                            handler.removeMessages(107);
                            if (progress < 100) {
                                synthDialog.updateProgress(100, progress);
                            } else {
                                synthDialog.updateProgress(100, 99);
                            }
                        }
                    } else {
                        if (synthDialog != null) {
                            synthDialog.dismiss();
                        }
                    }
                }
            });

        }
    }

    @Override
    public void onSynthesizeStart() {

    }

    @Override
    public void onSynthesizeRange(int start, int end) {

    }

    @Override
    public void onSynthesizeCombine(int status) {
        // Status 1 swaps the dialogs for a new loading dialog. progressDialog is nulled first so
        // that message 106 builds one with the new text; any other status closes it through 110.
        if (status == 1) {
            if (synthDialog != null) {
                synthDialog.dismiss();
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = null;
            Message message = new Message();
            message.what = 106;
            message.obj = "音频生成中...";
            handler.sendMessage(message);
        } else {
            Message message = new Message();
            message.what = 110;
            handler.sendMessage(message);
        }

    }

    @Override
    public void onSynthesizeEnd(int errorCode, String msg) {
        if (!(getActivity() == null || getActivity().isFinishing())) {
            // A cancelled run's end is ignored, so a stopped synthesis does not open dialogs or
            // pages.
            if (SynthesizerManage.instance(requireActivity()).isCanceled) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (synthDialog != null) {
                            synthDialog.dismiss();
                        }
                        if (progressDialog != null) {
                            progressDialog.dismissIfShowing();
                        }
                        // Special codes each offer a purchase: -99999 a resource pack, -99998
                        // membership after the trial count is used up, and 100055 a character
                        // package. Pending 106 messages are removed so no loading dialog
                        // reappears.
                        if (errorCode == -99999) {
                            RequestHelper.showBuyResourcePackDialog(requireActivity());
                        } else if (errorCode == -99998) {
                            AppUtils.showAgreementDialog(requireActivity(), "试听次数已用完，请开通会员", "取消", "去开通", new CodeListener() {
                                @Override
                                public void onCode(int code) {
                                    if (code == 1) {
                                        Intent intent = new Intent();
                                        intent.setClass(requireActivity(), ChargeActivity.class);
                                        requireActivity().startActivity(intent);
                                    }
                                }
                            });
                        } else if (errorCode == 100055) {
                            handler.removeMessages(106);
                            if (progressDialog != null) {
                                progressDialog.dismissIfShowing();
                            }
                            AppUtils.showAgreementDialog(getActivity(), msg, "取消", "购买", new CodeListener() {
                                @Override
                                public void onCode(int code) {
                                    if (code == 1) {
                                        startActivity(new Intent(getActivity(), CharacterPackageActivity.class));
                                    }
                                }
                            });
                        } else {
                            // Any other non-zero code shows the message; tapping OK resets all
                            // cached synthesis.
                            if (errorCode != 0) {
                                isPlayingAudio = false;
                                AlertDialog dialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert).setTitle(null).setMessage(msg).setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onSynthesizePause();
                                        ErrorReporter.report("clearCache()");
                                        resetSynthesis();
                                    }
                                }).create();
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.show();
                                return;
                            }

                            if (errorCode == 0) {
                                // Success marks the progress complete and saves the PCM. Only a
                                // compose (stopRequested) goes on to the settings page.
                                SynthesizerManage.instance(getActivity()).mTotalBufferProgress = 100;
                                SynthesizerManage.instance(getActivity()).savePcmFileAndDeleteSrcFile();
                                if (stopRequested) {
                                    openTtsSettings();
                                }
                                if (synthDialog != null) {
                                    synthDialog.dismiss();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onSynthesizePlayProgress(int progress) {

    }

    @Override
    public void onSynthesizePlaying() {
        if (progressDialog != null) {
            progressDialog.dismissIfShowing();
        }
        // Audio is ready, so a preview starts through message 102 unless something already plays,
        // a stop or compose is pending, or the activity is finishing.
        currentSegmentIndex = 0;
        if (!AliyunPlayerManager.getInstance().isPlaying() && !stopRequested && !requireActivity().isFinishing()) {
            isPlayingAudio = true;
            handler.sendEmptyMessage(102);
        }
    }

    @Override
    public void onSynthesizeFile(TTSData ttsData, int erroCode) throws IOException {

    }

    @Override
    public void onSynthesizeFailed(String errCode) {
        ErrorReporter.report("code = " + errCode);
        if (synthDialog != null) {
            synthDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Recharge-related codes also cancel the synthesizer. Every failure is reported and resets
        // the cache.
        if (RequestHelper.isRechargeErrorCode(errCode)) {
            SynthesizerManage.instance(requireActivity()).cancel();
        }
        ErrorReporter.report("clearCache()");
        resetSynthesis();
    }

    @Override
    public void onSynthesizeFlameEnd(int resultCode, String errMsg) {
        // resultCode is used as the index of the segment just finished.
        finishedSegmentIndex = resultCode;
        // Moves playback forward only while nothing is playing and no stop or compose is in
        // progress, as when playback waits for this segment. During playback, onCompletion
        // advances instead.
        if (!(stopRequested || isPlayingAudio) && currentSegmentIndex <= finishedSegmentIndex) {
            currentSegmentIndex++;
            playSegment(segmentPath(currentSegmentIndex));
        }
    }

    @OnClick({R.id.m_play_tv, R.id.polyphonic_tv, R.id.m_try_tv, R.id.m_speed_ll, R.id.m_delete_tv, R.id.m_compose_tv, R.id.m_music_ll, R.id.m_txt_ll, R.id.m_insert_tv, R.id.single_tv})
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.m_music_ll:
                // Leaving for music selection stops synthesis and playback so that a changed track
                // starts cleanly.
                stopRequested = true;
                handler.sendEmptyMessage(103);
                AliyunPlayerManager.getInstance().release();
                intent.setClass(getActivity(), SelectMusicActivity.class);
                startActivity(intent);
                break;
            case R.id.m_insert_tv:
                int insetCursor = mEditText.getSelectionStart();
                // Inserting the tag changes the text, so the watcher discards any cached
                // synthesis.
                mEditText.getText().insert(insetCursor, pauseTag);
                break;
            case R.id.m_play_tv:
            case R.id.m_try_tv:
                // Taps within 1000 ms are rejected, and login is required before the permission
                // request leads to startPlayback.
                if (AppUtils.isRapidRepeat(1000)) {
                    toast("请不要快速点击");
                    return;
                } else {
                    if (!UserInfo.getInstance().isLoggedIn()) {
                        AppUtils.openLoginPage(getActivity());
                        return;
                    }
                }
                requestPlayPermission();
                break;
            case R.id.polyphonic_tv:
                Intent intent1 = new Intent(getActivity(), PolyphonicActivity.class);
                intent1.putExtra("input", mEditText.getText().toString());
                startActivity(intent1);
                break;
            case R.id.m_speed_ll:
                handler.sendEmptyMessage(103);
                AliyunPlayerManager.getInstance().release();
                SpeedActivity.start(getActivity());
                break;
            case R.id.m_delete_tv:
                String content = mEditText.getText().toString();
                if (StringUtil.isEmpty(content)) {
                    toast("已经清空了");
                } else {
                    DialogHelper.showChoiceDialog(getActivity(), "温馨提示", "是否要清除文本？", "清除", "取消", new CommonDialog.ButtonListener() {
                        @Override
                        public void onLeftClick() {

                        }

                        @Override
                        public void onRightClick() {
                            // Clearing the text also erases the saved draft so it is not restored.
                            mEditText.setText("");
                            PrefsHelper.put(getActivity(), "cache", "");
                        }
                    });
                }
                break;
            case R.id.m_txt_ll:
                handler.sendEmptyMessage(103);
                AliyunPlayerManager.getInstance().release();
                intent.setClass(getActivity(), ExampleTxtActivity.class);
                startActivity(intent);
                break;
            case R.id.single_tv:
                Intent intent2 = new Intent(getActivity(), SingleSyncActivity.class);
                intent2.putExtra("input", mEditText.getText().toString());
                // Passes the current editor text and the shared TTSData to the single-sentence
                // screen.
                intent2.putExtra("data",ttsData);
                startActivity(intent2);
                break;
            case R.id.m_compose_tv:
                if (!UserInfo.getInstance().isLoggedIn()) {
                    AppUtils.openLoginPage(getActivity());
                } else {
                    // The anchor sample is stopped before composing.
                    AliyunPlayerManager.getInstance().release();
                    requestComposePermission();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayFinished() {
        // Passes true so that message 105 shows the "preview finished" dialog unless a stop was
        // requested.
        stopPlayback(true);
    }

    @Override
    public void onProgress(int seekBarProgress) {
        // Slider values above 97 count as 100, so the maximum pause of 10 seconds can be reached.
        int displayProgress = seekBarProgress > 97 ? 100 : seekBarProgress;
        mProgressTv.setVisibility(View.VISIBLE);
        // The pause in seconds is the slider value divided by 10; for example, 35 gives a
        // 3.5-second tag, and 100 shows the fixed "10 seconds" label.
        float pause = AppUtils.divide(displayProgress + "", "10", 2);
        pauseTag = "[" + AppUtils.formatDecimal("#.##", pause + "") + "秒]";
        if (pause < 10.0f) {
            mProgressTv.setText("停顿" + AppUtils.formatDecimal("0.0", pause + "") + "秒");
        } else {
            mProgressTv.setText("停顿10秒");
        }
    }

    protected void refreshMusicList() {
        ArrayList<DownloadTask> downloadedList = DownloadManage.getInstance().getTotalCount();
        ArrayList<DownloadTask> downloadingList = DownloadManage.getInstance().getDownloadingTasks();
        int downloadedSize = downloadedList.size();
        String fileName = AppPreferences.getInstance().getBackgroundMusicName();
        boolean isCheckedCurrent = false;
        // Resolves the stored track name to a task, searching finished downloads first and then
        // running ones.
        if (StringUtil.isNotEmpty(fileName) && !"".equals(fileName)) {
            for (int i = 0; i < downloadedSize; i++) {
                DownloadTask task = downloadedList.get(i);
                if (task.name.equalsIgnoreCase(fileName)) {
                    currentTask = task;
                    isCheckedCurrent = true;
                    break;
                }
            }
            if (!isCheckedCurrent) {
                for (int i = 0; i < downloadingList.size(); i++) {
                    DownloadTask task = downloadingList.get(i);
                    if (task.name.equalsIgnoreCase(fileName)) {
                        currentTask = task;
                        isCheckedCurrent = true;
                        break;
                    }
                }
            }
            // An unknown name falls back to the built-in raw track. The "empty" label itself means
            // no music.
            if (!isCheckedCurrent && !StringUtil.isEmpty(fileName)) {
                DownloadTask task = new DownloadTask();
                task.name = "免费音乐";
                task.score = 0;
                task.taskFrom = DownloadTask.TaskFrom.Raw;
                task.rawId = R.raw.diamond;
                task.localPath = StoragePaths.getMusicDir() + "diamond.mp3";
                currentTask = task;
                isCheckedCurrent = !getString(R.string.empty).equals(fileName);
                if (isCheckedCurrent) {
                    mMusicNameTv.setText(fileName);
                } else {
                    mMusicNameTv.setText(getString(R.string.empty));
                }
            }
            // Keeps the background-music preference in step with whether a track was resolved.
            if (!isCheckedCurrent) {
                currentTask = null;
                AppPreferences.getInstance().setIsBackgroundMusic(false);
            } else {
                AppPreferences.getInstance().setIsBackgroundMusic(true);
            }
        } else {
            currentTask = null;
            AppPreferences.getInstance().setIsBackgroundMusic(false);
        }
        if (currentTask != null && currentTask.localPath != null) {
            // The stored path is "name;path". When the name matches, that path replaces the task's
            // localPath.
            String[] contentsPathArr = AppPreferences.getInstance().getBackgroundMusicPath().split(";");
            if (currentTask.name.equals(contentsPathArr[0])) {
                currentTask.localPath = contentsPathArr[1];
                // A stale PCM copy is removed first; the temporary mp3, when it is the path
                // stored for this track, is then converted into a new one.
                File pcmFile = new File(StoragePaths.getTmpMp3Path() + ".pcm");
                File mp3File = new File(StoragePaths.getTmpMp3Path());
                if (pcmFile.exists()) {
                    pcmFile.delete();
                }
                // A stored path equal to the temporary mp3 is converted to a ".pcm" next to it,
                // after any old one was removed. Otherwise the path is rebuilt from the music
                // directory by origin; for example, a Store task "Rain" with an mp3 extension gets
                // "Rain.mp3".
                if (contentsPathArr[1].equals(StoragePaths.getTmpMp3Path()) && mp3File.exists()) {
                    FfmpegCMD.toPcm(StoragePaths.getTmpMp3Path(), StoragePaths.getTmpMp3Path() + ".pcm", null);
                } else {
                    switch (currentTask.taskFrom) {
                        case Store:
                            if (currentTask.extension.endsWith("mp3")) {
                                currentTask.localPath = StoragePaths.getMusicDir() + currentTask.name + ".mp3";
                            } else {
                                currentTask.localPath = StoragePaths.getMusicDir() + currentTask.name;
                            }
                            break;
                        case Local:
                            currentTask.localPath = StoragePaths.getMusicDir() + currentTask.name + ".mp3";
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

}
