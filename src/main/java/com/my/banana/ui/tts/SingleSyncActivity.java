/*
 * Runs a single-sentence preview screen for text to speech. The user places a start marker and an
 * end marker in the editable text, and only the text between them (at most 100 characters) is
 * synthesised and played. Pressing play checks the user is logged in, asks for storage permission,
 * and prepares the text in play(). It then strips leading and trailing pause tags, runs a remote
 * text-moderation check and starts the shared SynthesizerManage. Synthesis callbacks and
 * messageHandler play numbered MP3 segment files one after another through AliyunPlayerManager.
 * When synthesis ends, quota dialogs or a remaining-characters dialog may be shown.
 */
package com.my.banana.ui.tts;

import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.ErrorReporter;
import com.my.banana.common.util.ToastUtil;
import com.my.banana.common.util.PrefsHelper;
import com.my.banana.common.util.DurationFormatter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.green.model.v20180509.TextScanRequest;
import com.aliyuncs.http.FormatType;
import com.aliyuncs.http.HttpResponse;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.profile.DefaultProfile;
import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.RxBus;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.base.ui.BaseDialog;
import com.my.banana.bl.aliyunplayer.AliyunPlayerManager;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.bl.rxbus.PlayerService;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.bl.tts.BaseSynthesizer;
import com.my.banana.bl.tts.SynthesizerManage;
import com.my.banana.login.callback.Action;
import com.my.banana.login.callback.CodeListener;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.FeatureSwitch;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.CommonDialog;
import com.my.banana.dialog.DialogHelper;
import com.my.banana.dialog.LoadingDialog;
import com.my.banana.dialog.TextLimitDialog;
import com.my.banana.permission.PermissionRequester;
import com.my.banana.ui.usercenter.CharacterPackageActivity;
import com.my.banana.ui.usercenter.ChargeActivity;
import com.my.utils.strings.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;


/*
 *逐句试听
 */
public class SingleSyncActivity extends BaseActivity implements BaseSynthesizer.SynthesizerManageListener {

    /**
     * Edit box holding the full text. The TextWatcher in initView copies every edit back into
     * inputText.
     */
    @BindView(R.id.m_input_et)
    EditText mInputEt;
    @BindView(R.id.m_size_tv)
    TextView mSizeTv;
    @BindView(R.id.title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_start_tv)
    TextView mStartTv;//开始
    @BindView(R.id.m_end_tv)//结束
    TextView mEndTv;
    @BindView(R.id.m_play_tv)
    TextView mPlayTv;
    /**
     * Number of the segment file being played. It is set to 0 when playback restarts and advanced
     * by playSegment as each file finishes.
     */
    private int segmentIndex = 0;//文件下表
    /**
     * Highest segment number reported by onSynthesizeFlameEnd. playSegment compares it with
     * segmentIndex to decide whether a later file can exist.
     */
    private int segmentCount = 0;//文件长度
    /**
     * True from the first audible segment until playback stops. play() uses it to decide whether a
     * tap stops or starts playback.
     */
    private boolean isPlaying = false;
    LoadingDialog progressDialog;
    String inputText;
    /**
     * Both marker strings are exactly 7 characters long, and highlightMarkers relies on that
     * length. Once a moderation check blocks a text, matchedWord holds that text so later checks
     * can refuse it without a network call.
     */
    private String matchedWord, START_MARKER = "[*开始点*]", END_MARKER = "[*结束点*]";
    /**
     * Marker positions are character offsets into inputText. They are recomputed from the text
     * before each use, because the user can edit the text freely between taps.
     */
    int cursorPosition, startMarkerIndex, endMarkerIndex;
    /**
     * Flags tracking whether each marker is believed to be present. They decide whether the start
     * and end buttons insert or remove a marker, and the play button clears them when the marker
     * string has been deleted by hand.
     */
    boolean hasStartMarker, hasEndMarker;
    SpannableStringBuilder spannedText;
    StringBuilder inputBuilder;
    TTSData ttsData;
    /**
     * Runs on the main thread. Code 102 means playback started: it waits leadingSeconds, then
     * posts 104, which plays from segment 0. Code 105 stops playback, and a true Boolean in obj
     * also resets the button label. Code 106 shows the loading dialog. The callback always returns
     * false, so the Handler's own handleMessage is still called.
     */
    Handler messageHandler = new Handler(msg -> {
        switch (msg.what) {
            case 102: {
                isPlaying = true;
                // Delaying 104 by the leading pause lets a tag such as a 1.5-second pause at the
                // start of the text be heard as silence. For 1.5 seconds the delay is 1500 ms.
                SingleSyncActivity.this.messageHandler.sendEmptyMessageDelayed(104,
                        (long) (SingleSyncActivity.this.leadingSeconds * 1000));
                if (progressDialog != null)
                    progressDialog.dismissIfShowing();
                mPlayTv.setText("停止播放");
                break;
            }
            case 104: {
                segmentIndex = 0;
                playSegment(segmentFileName(segmentIndex));
                break;
            }
            case 105: {
                boolean isToast = (boolean) msg.obj;
                isPlaying = false;
                if (isToast)
                    mPlayTv.setText("试听效果");
                break;
            }
            // The loading dialog is created once and reused. Its canDismiss callback resets the
            // synthesis state and returns false.
            case 106:
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(SingleSyncActivity.this);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCallback(new LoadingDialog.DismissCallback() {
                        @Override
                        public boolean canDismiss() {
                            resetSynthesis();
                            return false;
                        }
                    });
                }
                progressDialog.showIfNotShowing();
                break;
            default:
                return false;
        }
        return false;
    });
    /**
     * Seconds removed from the start and end of the text by stripTimeTags. They are reset to 0
     * before each run.
     */
    float leadingSeconds, trailingSeconds;
    BaseDialog.BottomDialogBuilder<BaseDialog.BottomDialogBuilder<?>> remainingDialog = null;
    /**
     * Set when showRemainingDialog begins a quota check and cleared only by resetSynthesis. While
     * set, the remaining-characters dialog is not offered again.
     */
    boolean isQuotaChecking = false;
    /**
     * Text between the markers that was last played. When the next selection differs, the cached
     * synthesis files are dropped first.
     */
    String playText;

    /**
     * Requires inputText to be non-null, so onCreate must read the "input" extra before this runs.
     * Marker flags are taken from whether the initial text already contains each marker.
     */
    private void initView() {
        applyImmersionBar(findViewById(R.id.title_layout));
        mTitleTv.setText("逐句试听");
        if (inputText.contains(START_MARKER))
            hasStartMarker = true;
        if (inputText.contains(END_MARKER))
            hasEndMarker = true;
        inputBuilder = new StringBuilder(inputText);
        mInputEt.setText(inputBuilder);
        mSizeTv.setText("字数：" + mInputEt.getText().toString().length());
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps inputText equal to the edit box. Every setText call in this class,
                // including the one in highlightMarkers, also passes through here.
                SingleSyncActivity.this.inputText = SingleSyncActivity.this.mInputEt.getText().toString();
                mSizeTv.setText("字数：" + SingleSyncActivity.this.inputText.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @OnClick({R.id.m_back_iv, R.id.m_start_tv, R.id.m_end_tv, R.id.m_play_tv,R.id.m_sure_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_start_tv: {
                // Reads the text fresh, because the cursor position and marker indices must refer
                // to what is currently in the box.
                inputText = mInputEt.getText().toString();
                if (hasStartMarker) {
                    // 移除开始标记
                    inputText = inputText.replace(START_MARKER, "");
                    startMarkerIndex = 0;
                    hasStartMarker = false;
                    inputBuilder = new StringBuilder(inputText);
                    mInputEt.setText(inputBuilder);
                    inputText = inputBuilder.toString();
                    highlightMarkers();
                    mStartTv.setText("插入开始点");
                } else {
                    // 插入开始标记
                    inputBuilder = new StringBuilder(inputText);
                    // getSelectionStart returns -1 when there is no selection, and that case falls
                    // back to inserting at the start of the text.
                    cursorPosition = mInputEt.getSelectionStart();
                    if (cursorPosition == -1) {
                        cursorPosition = 0;
                    }
                    // Called before insertion so any existing end marker stays coloured even if
                    // the insert is then refused.
                    highlightMarkers();
                    if (hasEndMarker) {
                        endMarkerIndex = inputText.indexOf(END_MARKER);
                        // hasEndMarker can still be true after the user deleted the marker text.
                        // The index then falls back to 0, and since the cursor can never be below
                        // 0, the insert is refused with the "after end point" message.
                        if (endMarkerIndex == -1) {
                            endMarkerIndex = 0;
                        }
                        if (cursorPosition < endMarkerIndex) {
                            // The span from cursor to end marker must stay under 101 characters.
                            // For example, with the cursor at 10 and the end marker at 150, the
                            // span is 140 characters and the insert is refused.
                            String substring = inputText.substring(cursorPosition, endMarkerIndex);
                            if (substring.length() < 101) {
                                inputBuilder.insert(cursorPosition, START_MARKER);
                                hasStartMarker = true;

                                //设置文本
                                mInputEt.setText(inputBuilder);
                                inputText = inputBuilder.toString();
                                highlightMarkers();

                                mStartTv.setText("移除开始点");

                            } else {
                                ToastUtil.show(this, "最多仅支持试听100字");
                            }
                        } else {
                            ToastUtil.show(this, "不能插入在结束点之后");
                        }
                    } else {
                        hasStartMarker = true;
                        inputBuilder.insert(cursorPosition, START_MARKER);
                        mInputEt.setText(inputBuilder);
                        // 高亮显示标记
                        inputText = inputBuilder.toString();
                        highlightMarkers();
                        mStartTv.setText("移除开始点");
                    }
                }
                mSizeTv.setText("字数：" + mInputEt.getText().toString().length());
                break;
            }
            case R.id.m_end_tv: {
                inputText = mInputEt.getText().toString();
                if (hasEndMarker) {
                    // 移除结束标记
                    inputText = inputText.replace(END_MARKER, "");
                    hasEndMarker = false;
                    inputBuilder = new StringBuilder(inputText);
                    mInputEt.setText(inputBuilder);
                    inputText = inputBuilder.toString();
                    highlightMarkers();
                    endMarkerIndex = 0;
                    mEndTv.setText("插入结束点");
                } else {
                    // 插入结束标记
                    inputBuilder = new StringBuilder(inputText);
                    cursorPosition = mInputEt.getSelectionStart();
                    if (cursorPosition == -1) {
                        cursorPosition = 0;
                    }
                    // An end marker must sit after the whole start marker. For example, with the
                    // start marker at 5, the cursor must be at least 12 (5 + 7).
                    if (hasStartMarker) {
                        startMarkerIndex = inputText.indexOf(START_MARKER);
                        if (startMarkerIndex == -1) {
                            startMarkerIndex = 0;
                        }
                        if (cursorPosition < startMarkerIndex + START_MARKER.length()) {
                            ToastUtil.show(this, "不能插入在开始点之前");
                        } else {
                            // Takes the text from just past the start marker up to the cursor.
                            // Because both markers are 7 characters, this is the passage that
                            // would be played, and it must be under 101 characters.
                            String substring = inputText.substring(startMarkerIndex + END_MARKER.length(), cursorPosition);
                            if (substring.length() < 101) {
                                inputBuilder.insert(cursorPosition, END_MARKER);

                                mInputEt.setText(inputBuilder);
                                inputText = inputBuilder.toString();
                                highlightMarkers();
                                hasEndMarker = true;
                                mEndTv.setText("移除结束点");
                            } else {
                                ToastUtil.show(this, "最多仅支持试听100字");
                            }
                        }
                    } else {
                        hasEndMarker = true;
                        inputBuilder.insert(cursorPosition, END_MARKER);
                        mInputEt.setText(inputBuilder);
                        inputText = inputBuilder.toString();
                        highlightMarkers();
                        mEndTv.setText("移除结束点");
                    }
                }
                mSizeTv.setText("字数：" + mInputEt.getText().toString().length());
                break;
            }
            case R.id.m_play_tv: {
                //开始播放
                startMarkerIndex = inputText.indexOf(START_MARKER);
                endMarkerIndex = inputText.indexOf(END_MARKER);
                if (startMarkerIndex == -1) {
                    hasStartMarker = false;
                }
                if (endMarkerIndex == -1) {
                    hasEndMarker = false;
                }
                if (hasStartMarker == false) {
                    ToastUtil.show(this, "请插入开始点!");
                    return;
                }
                if (hasEndMarker == false) {
                    ToastUtil.show(this, "请插入结束点!");
                    return;
                }
                // The played text is everything strictly between the two markers. For example, in
                // "ab[*开始点*]hello[*结束点*]", startMarkerIndex is 2, so the substring runs from 9 to
                // 14 and gives "hello".
                String finalText = inputText.substring(startMarkerIndex+ START_MARKER.length(), endMarkerIndex);
                if (StringUtil.isEmpty(finalText)) {
                    toast("请插入节点");
                    return;
                }
                UserInfo instance = UserInfo.getInstance();
                if (!instance.isLoggedIn()) {
                    AppUtils.openLoginPage(this);
                    return;
                }


                // A new selection invalidates the segment files and counters left from the
                // previous text. Replaying the same text keeps them.
                if (finalText.equals(playText) == false) {
                    resetSynthesis();
                }
                playText = finalText;
                //申请文件存储权限
                XXPermissions permissionHelper = XXPermissions.with(this);
                permissionHelper.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
                permissionHelper.interceptor(new PermissionRequester());

                // Playback continues only through onPermissionResult, and only when every
                // requested permission was granted.
                permissionHelper.request((data, isAllGranted) -> onPermissionResult(data, isAllGranted));
                break;
            }
            case R.id.m_sure_tv:
                // Strips the markers so only the plain text is stored under "cache". A refresh
                // event tagged "muiltInput" then lets other screens reload it before this screen
                // closes.
                inputText = inputText.replace(START_MARKER, "");
                inputText = inputText.replace(END_MARKER, "");
                PrefsHelper.put(this, "cache", inputText);
                RxBus.get().post("refresh", new RefreshEvent("muiltInput"));
                finish();
                break;

        }

    }


    /**
     * Toggles preview playback. Taps closer than 500 ms are ignored. Any background player is
     * stopped first by posting "stop_play" and stopping PlayerService. If a preview is playing,
     * queued messages, synthesis and the player are cancelled. Otherwise ttsData.text is filled
     * from playText and startPlayback runs.
     */
    private void play() {
        if (AppUtils.isRapidRepeat(500))
            return;

        PrefsHelper.remove(MyApplication.getInstance(), "loop_index");

        //  先停止播放任务
        RxBus.get().post("refresh", new RefreshEvent("stop_play"));
        stopService(new Intent(this, PlayerService.class));
        if (isPlaying) {
            messageHandler.removeMessages(102);
            messageHandler.removeMessages(105);
            messageHandler.removeMessages(104);
            isPlaying = false;
            SynthesizerManage.instance(this).cancel();
            AliyunPlayerManager.getInstance().release();
            mPlayTv.setText("试听效果");
        } else {
            // For an SVIP voice without the VIP feature, the text goes through a TextLimitDialog.
            // Its action trims the text to the remote SVIP limit and starts playback itself, which
            // is why this path returns early. For example, with a limit of 300, a 350-character
            // text is cut to its first 300 characters.
            if (AppPreferences.getInstance().isSVipVoicePerson()) {
                if (FeatureSwitch.getInstance(this).isVipFeatureEnabled()) {
                    ttsData.text = playText;
                    ttsData.textLength = ttsData.text.length();
                } else {
                    TextLimitDialog limitDialog = new TextLimitDialog(this);
                        limitDialog.setText(playText);
                        limitDialog.setListener(new Action() {
                            @Override
                            public void run() {
                                int limit = RemoteConfig.getInstance().getSvipTextLimit();
                                String text = playText.trim();
                                if (text.length() > limit) {
                                    ttsData.text = text.substring(0, limit);
                                } else {
                                    ttsData.text = text;
                                }
                                ttsData.textLength = ttsData.text.length();
                                startPlayback();
                            }
                        });
                        limitDialog.show();
                        return;
                }
            } else {
                ttsData.text = playText.trim();
                ttsData.textLength = playText.length();
            }
            startPlayback();
        }
    }

    /**
     * Re-renders the edit box with each marker coloured. Indices are taken from inputText but
     * applied to inputBuilder, so callers must first make both hold the same text. Each span
     * covers 7 characters, the length of one marker. With no marker present, the plain builder is
     * shown.
     */
    private void highlightMarkers() {
        int startIndex = inputText.indexOf(START_MARKER);
        int endIndex = inputText.indexOf(END_MARKER);
        if (startIndex == -1 && endIndex == -1) {
            mInputEt.setText(inputBuilder);
            return;
        }
        spannedText = new SpannableStringBuilder(inputBuilder);
        if (startIndex > -1) {
            // 插入开始标记
            ForegroundColorSpan redColorSpan = new ForegroundColorSpan(Color.parseColor("#FF3661"));
            spannedText.setSpan(redColorSpan, startIndex, startIndex + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (endIndex > -1) {
            // 插入结束标记
            ForegroundColorSpan redColorSpan2 = new ForegroundColorSpan(Color.parseColor("#FF3661"));
            spannedText.setSpan(redColorSpan2, endIndex, endIndex + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // setText here fires the TextWatcher again, which copies the same text back into
        // inputText.
        mInputEt.setMovementMethod(LinkMovementMethod.getInstance());
        mInputEt.setText(spannedText);
    }


    /**
     * Order matters here. The voice is chosen first, segmentIndex restarts at 0, and pause tags
     * are stripped before synthesis. Otherwise the tags would be synthesised and the leading delay
     * would stay at its old value.
     */
    private void startPlayback() {
        ttsData.voiceName = AppPreferences.getInstance().getVoicePersonName();
        segmentIndex = 0;
        stripTimeTags();
        startSynthesis();

    }
    /**
     * Removes pause tags such as "[1秒]" from both ends of ttsData.text and adds their seconds to
     * leadingSeconds and trailingSeconds. Both loops stop at the first tag that does not sit at
     * the current edge, so tags in the middle stay in the text.
     */
    private void stripTimeTags() {
        List<String> times = new ArrayList<>();
        Matcher matcher = DurationFormatter.matcher(ttsData.text);
        String content;
        while (matcher.find()) {
            times.add(matcher.group(1));
        }
        content = ttsData.text;
        leadingSeconds = 0f;
        trailingSeconds = 0f;
        for (int i = 0; i < times.size(); i++) {
            // Worked example: for "[1秒][0.5秒]你好[2秒]", if the matcher yields 1, 0.5 and 2, the
            // first loop strips 4 and then 6 characters, making leadingSeconds 1.5. It then stops
            // at the 2 tag. The backward loop strips "[2秒]", making trailingSeconds 2 and leaving
            // "你好".
            if (content.startsWith("[" + times.get(i) + "秒]")) {
                // The tag length is the number plus 3 characters: "[", "秒" and "]". For example,
                // "0.5" gives 6.
                content = content.substring(times.get(i).length() + 3);
                leadingSeconds += Float.parseFloat(times.get(i));
            } else break;
        }
        for (int i = times.size() - 1; i > -1; i--) {
            if (content.endsWith("[" + times.get(i) + "秒]")) {
                content = content.substring(0, content.length() - times.get(i).length() - 3);
                trailingSeconds += Float.parseFloat(times.get(i));
            } else break;
        }
        ttsData.text = content;
    }
    private void onRemainingConfirmed(BaseDialog dialog, View v) {
        remainingDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_single_sync);
        ButterKnife.bind(this);
        // Expects the caller to pass the text as "input" and a serialised TTSData as "data".
        // initView fails on a null input.
        inputText = getIntent().getStringExtra("input");
        ttsData = (TTSData) getIntent().getSerializableExtra("data");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears queued messages so a delayed 104 cannot start playback after the screen is gone.
        messageHandler.removeCallbacksAndMessages(null);
        // Synthesis files and the player are released only when something was played on this
        // screen.
        if (!StringUtil.isEmpty(playText)) {
            resetSynthesis();
            AliyunPlayerManager.getInstance().release();
        }
    }

    @Override
    public void onSynthesizePlaying() {
        // Called by SynthesizerManage when audio can begin. Message 102 is posted only once per
        // run, and not while the activity is finishing.
        segmentIndex = 0;
        if (!isPlaying && !isFinishing()) {
            isPlaying = true;
            messageHandler.sendEmptyMessage(102);
        }
    }

    @Override
    public void onSynthesizeFlameEnd(int progress, String s) {
        // progress is stored as the number of the latest finished segment file. Before playback
        // has begun, this call also plays the next segment, pre-incrementing segmentIndex, so the
        // first call plays file 1.
        segmentCount = progress;
        if (!isPlaying && segmentIndex <= progress) {
            playSegment(segmentFileName(++segmentIndex));
        }
    }

    @Override
    public void onSynthesizeBufferProgress(int progress) {

    }

    @Override
    public void onSynthesizeFile(TTSData data, int progress) throws IOException {

    }

    @Override
    public void onSynthesizeRange(int start, int end) {

    }

    @Override
    public void onSynthesizePlayProgress(int progress) {

    }

    @Override
    public void onSynthesizePause() {

    }

    /**
     * On failure, the only change is that the loading dialog is hidden.
     */
    @Override
    public void onSynthesizeFailed(String msg) {
        if (progressDialog != null) {
            progressDialog.dismissIfShowing();
        }
    }

    /**
     * Builds the name of a segment file in the temporary directory. For example, index 3 gives the
     * temp path followed by ".3.mp3".
     */
    private String segmentFileName(int index) {
        String fileName = StoragePaths.getTmpDir() + "." + index + ".mp3";
        return fileName;
    }

    /**
     * Returns true when the remaining-characters dialog is shown or already showing. That lets
     * onSynthesizeEnd stop there. It returns false without a dialog during an earlier check, when
     * logged out, when both feature switches are off, when the text is below the remote character
     * limit, or when usage is under the configured percentage.
     */
    private boolean showRemainingDialog() {
        if (isQuotaChecking) {
            return false;
        }

        if (remainingDialog != null && remainingDialog.isShowing()) {
            return true;
        }

        if (!UserInfo.getInstance().isLoggedIn()) {
            return false;
        }

        if (!FeatureSwitch.getInstance(this).isVipFeatureEnabled()
                && !FeatureSwitch.getInstance(this).isFreeFeatureEnabled()) {
            return false;
        }
        isQuotaChecking = true;
        // The remote setting is read as two numbers: a usage percentage in index 0 and a character
        // threshold in index 1.
        String[] showConsumeResourcePacks = RemoteConfig.getInstance().getShowConsumeResourcePacks();
        int percentage = Integer.parseInt(showConsumeResourcePacks[0]);
        int characterLimit = Integer.parseInt(showConsumeResourcePacks[1]);

        int textLength = playText.length();
        ErrorReporter.report("percentage = " + percentage + ";characterLimit = " + characterLimit);
        // For an SVIP voice without the VIP feature, this text is counted as 50 characters
        // regardless of its real length.
        if (AppPreferences.getInstance().isSVipVoicePerson()
                && !FeatureSwitch.getInstance(this).isVipFeatureEnabled()) {
            textLength = 50;
        }

        if (textLength < characterLimit) {
            return false;
        }

        int textSize = Integer.parseInt(AppPreferences.getInstance().getVipTextSize());
        if (textSize <= 0) {
            return false;
        }
        int textNum = Integer.parseInt(AppPreferences.getInstance().getVipTextNum());
        // Worked example: with a percentage of 80 and textSize 10000, the threshold is 8000. A
        // textNum of 8500 passes, and the dialog shows 1500 remaining. A textNum of 7000 returns
        // false.
        if (textNum < percentage * textSize / 100) {
            return false;
        }
        remainingDialog = new BaseDialog.BottomDialogBuilder<>(this);
        remainingDialog.setContentView(R.layout.dialog_tts_remaining_characters);
        remainingDialog.setGravity(Gravity.CENTER);
        remainingDialog.setAnimStyle(R.style.ScaleAnimStyle);
        remainingDialog.setCancelable(false);
        remainingDialog.setCanceledOnTouchOutside(false);
        remainingDialog.setOnClickListener(R.id.ok_tv, (dialog, view) -> onRemainingConfirmed(dialog, view));

        TextView mConsumptionTv = (TextView) remainingDialog.findViewById(R.id.consumption_tv);
        TextView mSurplusTv = (TextView) remainingDialog.findViewById(R.id.surplus_tv);

        mConsumptionTv.setText(String.format("本次合成消耗字符：%d", textLength));
        int remain = textSize - textNum;
        // A negative remainder is shown as 0.
        mSurplusTv.setText(String.format("剩余合成字符：%d", remain < 0 ? 0 : remain));

        remainingDialog.show();
        return true;
    }


    /**
     * Returns 1 when the text should be refused and 0 when synthesis may go ahead. Short texts,
     * voices whose prefix is not enabled in the remote flag bits, and every network or parse
     * failure give 0. The request is sent synchronously through DefaultAcsClient, so the caller
     * waits up to the 3 s connect and 6 s read timeouts.
     */
    private int moderateText(String finalText) throws Exception {
        int checkSize = RemoteConfig.getInstance().getTextCheckSize();
        int length = finalText.length();
        if (length < checkSize) {
            return 0;
        }

        // A text containing one already refused is refused again without a network call.
        if (!StringUtil.isEmpty(matchedWord)) {
            if (finalText.contains(matchedWord)) {
                return 1;
            }
        }
        //获取后台控制
        int flag = RemoteConfig.getInstance().getTextCheckFlag();
        /** 当前选用的音色 */
        String curVoicePerson = AppPreferences.getInstance().getVoicePersonId();
        // Each voice prefix maps to one bit of the remote flag: bd_ 1, tx_ 2, yzs_ 4, al_ 8, soft_
        // 0x10, sbc_ 0x20, als_ 0x40. A clear bit skips the check. Prefixes are tested in this
        // order with contains, so the first match decides.
        if (curVoicePerson.contains("bd_")) {
            if ((flag & 1) == 0) {
                return 0;
            }
        } else if (curVoicePerson.contains("yzs_")) {
            if ((flag & 4) == 0) {
                return 0;
            }
        } else if (curVoicePerson.contains("al_")) {
            if ((flag & 8) == 0) {
                return 0;
            }
        } else if (curVoicePerson.contains("als_")) {
            if ((flag & 0x40) == 0) {
                return 0;
            }
        } else if (curVoicePerson.contains("tx_")) {
            if ((flag & 2) == 0) {
                return 0;
            }
        } else if (curVoicePerson.contains("soft_")) {
            if ((flag & 0x10) == 0) {
                return 0;
            }
        } else if (curVoicePerson.contains("sbc_")) {
            if ((flag & 0x20) == 0) {
                return 0;
            }
        } else {
            //其余文本都不检测
            return 0;
        }
        // 超过检测长度时随机取前半段或后半段
        String end = null;
        // A text longer than the check size sends only a random half to the service. A text
        // exactly at the size is sent whole. For example, 300 characters split into characters
        // 0–149 or 150–299.
        if (length > checkSize) {//随机取字
            Random random = new Random();
            int i = random.nextInt(2);
            if (i == 0) {
                end = finalText.substring(0, length / 2);
            } else {
                end = finalText.substring(length / 2, finalText.length());
            }
        } else {//全部审核
            end = finalText;
        }
        // Whatever is sent is capped at 5000 characters.
        if (end.length() > 5000)
            end = end.substring(0, 5000);
        //============取文本审核==============
        DefaultProfile profile = DefaultProfile.getProfile("cn-shanghai", "YOUR_ACCESS_KEY_ID",
                "YOUR_ACCESS_KEY_SECRET");

        DefaultProfile.addEndpoint("cn-shanghai", "cn-shanghai", "Green", "green.cn-shanghai.aliyuncs.com");
        IAcsClient client = new DefaultAcsClient(profile);

        TextScanRequest textScanRequest = new TextScanRequest();
        textScanRequest.setAcceptFormat(FormatType.JSON); // 指定api返回格式
        textScanRequest.setHttpContentType(FormatType.JSON);
        textScanRequest.setMethod(MethodType.POST); // 指定请求方法
        textScanRequest.setEncoding("UTF-8");
        textScanRequest.setRegionId("cn-shanghai");

        List<Map<String, Object>> tasks = new ArrayList<Map<String, Object>>();
        Map<String, Object> task1 = new LinkedHashMap<String, Object>();
        task1.put("dataId", UUID.randomUUID().toString());
        // Pause tags of 0.5 and 1 seconds, all square brackets and line breaks are removed before
        // sending, so marker syntax is not scanned as content.
        task1.put("content", end.replaceAll("\\[0.5秒]", "").replaceAll("\\[1秒]", "").replaceAll("\\[", "").replaceAll("]", "").replace("\n", "").replace("\r", "").trim());
        tasks.add(task1);
        JSONObject data = new JSONObject();

        /**
         * 检测场景，文本垃圾检测传递：antispam
         **/
        data.put("scenes", Arrays.asList("antispam"));
        data.put("tasks", tasks);
        textScanRequest.setHttpContent(data.toJSONString().getBytes("UTF-8"), "UTF-8", FormatType.JSON);

        // 请务必设置超时时间
        textScanRequest.setConnectTimeout(3000);
        textScanRequest.setReadTimeout(6000);

        try {
            HttpResponse response = client.doAction(textScanRequest);
            if (response.isSuccess()) {
                JSONObject scrResponse = JSON.parseObject(new String(response.getHttpContent(), "UTF-8"));
                // Only a code of 200 at both the response level and the task level reads scene
                // results. Any other outcome falls through to 0.
                if (200 == scrResponse.getInteger("code")) {
                    JSONArray taskResults = scrResponse.getJSONArray("data");
                    for (Object taskObject : taskResults) {
                        if (200 == ((JSONObject) taskObject).getInteger("code")) {
                            JSONArray sceneResults = ((JSONObject) taskObject).getJSONArray("results");
                            for (Object sceneObject : sceneResults) {
                                String suggestion = ((JSONObject) sceneObject).getString("suggestion");
                                String label = ((JSONObject) sceneObject).getString("label");
                                // An empty blacklist setting means nothing is refused. Otherwise
                                // the setting is a list separated by "|". A "block" suggestion
                                // refuses the text only if its label contains one of those words,
                                // and the whole text is then remembered in matchedWord.
                                String textBlackWord = RemoteConfig.getInstance().getTextCheck();
                                if (StringUtil.isEmpty(textBlackWord)) {
                                    return 0;
                                } else {
                                    String[] words = textBlackWord.split("\\|");
                                    if ("block".equals(suggestion)) {
                                        for (String word : words) {
                                            if (label.contains(word)) {
                                                matchedWord = finalText;
                                                return 1;
                                            }
                                        }
                                        return 0;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return 0;
    }

    /**
     * Puts the shared SynthesizerManage singleton and local counters back to a fresh state. It
     * deletes segment file 0 and the raw PCM file. Clearing isQuotaChecking lets the
     * remaining-characters dialog be offered after the next run.
     */
    private void resetSynthesis() {
        SynthesizerManage.instance(this).mTotalBufferProgress = 0;
        SynthesizerManage.instance(this).isWorking = false;
        SynthesizerManage.instance(this).isMulti = false;
        segmentCount = 0;
        isQuotaChecking = false;
        FileUtil.deleteIfExists(StoragePaths.getTmpDir() + ".0.mp3");
        FileUtil.deleteIfExists(SynthesizerManage.instance(this).getRawPcmFilePath());
    }

    /**
     * 开始合成语音
     */
    private void startSynthesis() {
        hideKeyboard(SingleSyncActivity.this);
        try {
            // Moderation runs before any synthesis, and its network call happens here on the
            // calling thread.
            int ret = moderateText(playText);
            if (ret == 0) {
                messageHandler.sendEmptyMessage(106);
                // When the previous synthesis did not finish, the segment file after the last
                // reported one is deleted before restarting.
                if (!SynthesizerManage.instance(this).isComplete)
                    FileUtil.deleteIfExists(segmentFileName(segmentCount + 1));
                // The listener is registered before start so no callback from this run is lost.
                SynthesizerManage.instance(this).isContinue = true;
                SynthesizerManage.instance(this).setSynthesizerManageListener(SingleSyncActivity.this);

                SynthesizerManage.instance(this).start(ttsData);
            } else {
                // A refused text gets a tip dialog with buttons that do nothing. The dialog is
                // posted through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.showTipDialog(SingleSyncActivity.this, new CommonDialog.ButtonListener() {
                            @Override
                            public void onLeftClick() {

                            }

                            @Override
                            public void onRightClick() {

                            }
                        }, getString(R.string.sensitivity_remind));
                    }
                });

            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when no view has focus, because there is then no window token to hide the
     * keyboard from.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void onPermissionResult(List<String> data, boolean isAllGranted) {
        //在方法的回调中获取授权结果
        if (isAllGranted) {
            // SDKs that need storage are initialised only after every permission is granted. A
            // partial grant silently does nothing.
            MyApplication.getInstance().initSdkAfterPermission();
            play();

        }
    }

    /**
     * Plays segment files in number order. An empty or missing file is skipped when the next file
     * exists and synthesis has reported past this index. When synthesis is complete (buffer
     * progress 100) and this was the last segment, message 105 ends playback. Otherwise the method
     * waits for onSynthesizeFlameEnd to call it again.
     */
    private void playSegment(String fname) {
        if (FileUtil.getFileSizeByPath(this, fname) == 0) {
            if (FileUtil.isExistingFile(segmentFileName(segmentIndex + 1)) && segmentCount > segmentIndex) {
                segmentIndex = segmentIndex + 1;
                playSegment(segmentFileName(segmentIndex));
            } else if (SynthesizerManage.instance(this).mTotalBufferProgress == 100 && segmentCount == segmentIndex) {
                Message msg = new Message();
                msg.obj = true;
                msg.what = 105;
                messageHandler.sendMessage(msg);
            }
        } else {
            AliyunPlayerManager.getInstance().play(fname, new AliyunPlayerManager.PlayerCallback() {
                @Override
                public boolean onCompletion() {
                    if (FileUtil.isExistingFile(segmentFileName(segmentIndex + 1)) && segmentCount > segmentIndex) {

                        // Asks the synthesiser for more audio on segments 1, 4, 7 and so on.
                        // Segment 0 gives -1 in Java, so it does not trigger a request.
                        if ((segmentIndex - 1) % 3 == 0) {
                            SynthesizerManage.instance( SingleSyncActivity.this).continueSync();
                        }

                        segmentIndex = segmentIndex + 1;
                        playSegment(segmentFileName(segmentIndex));
                    } else if (SynthesizerManage.instance( SingleSyncActivity.this).mTotalBufferProgress == 100 && segmentCount == segmentIndex) {
                        Message msg = new Message();
                        msg.obj = true;
                        msg.what = 105;
                        messageHandler.sendMessage(msg);
                    } else {
                        if ((segmentIndex - 1) % 3 == 0) {
                            SynthesizerManage.instance( SingleSyncActivity.this).continueSync();
                        }
                    }
                    // The completion callback always returns true once it has chosen the next
                    // step.
                    return true;
                }
            });

        }
    }

    @Override
    public void onSynthesizeEnd(int status, String err) {
        // Synthesiser callbacks may arrive off the main thread, so all dialog and UI work is
        // posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Status 11111 opens a quota-exhausted dialog. VIP users are sent to the
                    // character-package screen and others to the charge screen, but only when the
                    // dialog reports code 1.
                    if (status == 11111) {
                        messageHandler.removeMessages(106);
                        if (progressDialog != null)
                            progressDialog.dismissIfShowing();
                        if (ttsData.isVip) {
                            AppUtils.showAgreementDialog(SingleSyncActivity.this, "本月试听额度已用尽,如要试听请购买字符！", "取消", "购买", new CodeListener() {
                                @Override
                                public void onCode(int code) {
                                    if (code == 1) {
                                        startActivity(new Intent(SingleSyncActivity.this, CharacterPackageActivity.class));
                                    }

                                }
                            });
                        } else {
                            AppUtils.showAgreementDialog(SingleSyncActivity.this, "本月试听额度已用尽,如要试听请开通VIP！", "取消", "购买", new CodeListener() {
                                @Override
                                public void onCode(int code) {
                                    if (code == 1) {
                                        startActivity(new Intent(SingleSyncActivity.this, ChargeActivity.class));
                                    }

                                }
                            });
                        }
                        return;
                    } else if (status != 0) {
                        isPlaying = false;
                        // 合成结束，异常退出
                        if (progressDialog != null)
                            progressDialog.dismissIfShowing();
                        messageHandler.removeMessages(106);
                        new AlertDialog.Builder(SingleSyncActivity.this).setTitle(null)
                                .setMessage(err)
                                .setPositiveButton(SingleSyncActivity.this.getString(R.string.OK), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onSynthesizePause();
                                        SynthesizerManage.instance( SingleSyncActivity.this).cancel();
                                        resetSynthesis();
                                    }
                                }).show();
                        return;
                    } else if (status == 0) {
                        // 合成成功
                        SynthesizerManage.instance(SingleSyncActivity.this).isMulti = false;
                        SynthesizerManage.instance(SingleSyncActivity.this).mTotalBufferProgress = 100;
                        SynthesizerManage.instance( SingleSyncActivity.this).savePcmFileAndDeleteSrcFile();
                        if (showRemainingDialog()) {
                            return;
                        }
                    } else {
                        // 其他情况
                        showRemainingDialog();
                    }
                } catch (
                        Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
