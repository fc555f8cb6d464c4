/*
 * Collects a dubbing order. It shows the anchor and the text passed in through the Intent, lets
 * the user pick background music, takes style notes, and checks a phone number with an SMS code
 * before giving the filled RealInfo to CommitDialog. onCreate reads the extras, then initView
 * binds the views, initData fills them and initKeyboardListener starts watching the layout height.
 * A music choice comes back later as an RxBus "refresh" event, and onRefresh and prepareBgMusic
 * turn it into bgmUrl and bgmName, which the commit click copies into the order. SmsCodeSender
 * results go through the handler, which runs a 60-second countdown on codeTv.
 */
package com.my.banana.ui.real;

import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.ToastUtil;
import com.my.banana.common.util.PrefsHelper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.base.download.DownloadManage;
import com.my.banana.base.download.DownloadTask;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.bizinterface.model.RealInfo;
import com.my.banana.bl.exportshare.BaseShareExportVoiceDataManage;
import com.my.banana.bl.exportshare.VoiceFeedbackManager;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.login.callback.Action;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.GlideImageLoader2;
import com.my.banana.common.util.ScreenUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.common.util.StoragePermissionHelper;
import com.my.banana.dialog.CommitDialog;
import com.my.banana.bl.bizinterface.SmsCodeSender;
import com.my.banana.ui.bgmusic.SelectMusicActivity;
import com.my.utils.strings.StringUtil;

import java.util.ArrayList;


public class RealNeedsAcitivity extends BaseActivity implements View.OnClickListener {
    TextView priceTv, txtTv, musicTv, codeTv, nameTv, sampleTv, commitTv, titleTv;
    ImageView backIv, headIv;
    LinearLayout txtLl, musicLl;
    EditText speedEt, volumeEt, feelEt, otherEt, mobileEt, codeEt;
    ScrollView scrollView;
    /**
     * Tracks whether txtTv is expanded, so each tap on txtLl flips both this flag and the view's
     * visibility together.
     */
    boolean isTextShown = false;
    /**
     * Set only by onRefresh and prepareBgMusic, and copied into the order exactly as they stand
     * when commit is tapped.
     */
    String bgmUrl, bgmName;
    /**
     * Maps the focused EditText to 1 to 6 in the order speed, volume, feel, other, mobile, code;
     * findFocusedIndex writes it and restoreFocus reads it.
     */
    int focusIndex;
    /**
     * Read only when videoUrl is non-empty at commit: true becomes isaudition "0" and false
     * becomes "1".
     */
    boolean noAudition = true;
    RealInfo realNeedsInfo;
    String videoUrl;
    // 配音文本内容
    String content;
    // 手机号
    String mobile;
    // 验证码
    String inputCode;
    // 验证码
    String smsCode;
    // 验证码 60s一次
    private int countdown;
    /**
     * Works with keyboardShowCount to turn the stream of global layout callbacks into one action
     * per keyboard opening.
     */
    private boolean isKeyboardShown = false;
    /**
     * Counts layout passes while the keyboard is up; only pass 1 scrolls, and the count goes back
     * to 0 once the keyboard hides.
     */
    int keyboardShowCount = 0;

    /**
     * Runs StoragePaths.init at construction, before onCreate, so it has run before prepareBgMusic
     * asks StoragePaths for the audio directory.
     */
    public RealNeedsAcitivity() {
        StoragePaths.init();
    }

    /**
     * Binds the widgets and makes the activity the click listener for back, commit, the text
     * toggle, music and the code button; onClick picks the action by view id.
     */
    private void initView() {
        scrollView = findViewById(R.id.scrollview);
        RelativeLayout relativeLayout = findViewById(R.id.title_layout);
        backIv = findViewById(R.id.m_back_iv);
        titleTv = findViewById(R.id.m_title_tv);
        commitTv = findViewById(R.id.m_commit_tv);
        nameTv = findViewById(R.id.m_name_tv);
        sampleTv = findViewById(R.id.m_sample_tv);
        priceTv = findViewById(R.id.m_price_tv);
        headIv = findViewById(R.id.m_head_iv);
        txtLl = findViewById(R.id.m_txt_ll);
        ImageView m_txt_iv = findViewById(R.id.m_txt_iv);
        txtTv = findViewById(R.id.m_txt_tv);
        musicLl = findViewById(R.id.m_music_ll);

        musicTv = findViewById(R.id.m_music_tv);
        ImageView m_music_iv = findViewById(R.id.m_music_iv);
        speedEt = findViewById(R.id.m_speed_et);
        volumeEt = findViewById(R.id.m_volume_et);
        feelEt = findViewById(R.id.m_feel_et);
        otherEt = findViewById(R.id.m_other_et);
        mobileEt = findViewById(R.id.m_mobile_et);
        codeEt = findViewById(R.id.m_code_et);
        codeTv = findViewById(R.id.m_code_tv);
        titleTv.setText("配音需求");
        backIv.setOnClickListener(this);
        commitTv.setOnClickListener(this);
        txtLl.setOnClickListener(this);
        musicLl.setOnClickListener(this);
        codeTv.setOnClickListener(this);
    }

    /**
     * Needs realNeedsInfo, so onCreate must set it first. An empty sample name shows a "none"
     * label, and an empty avatar URL falls back to the default drawable instead of a
     * circle-cropped Glide load.
     */
    private void initData() {
        if (StringUtil.isEmpty(realNeedsInfo.samplename)) {
            sampleTv.setText("样音名称：无");
        } else {
            sampleTv.setVisibility(View.VISIBLE);
            sampleTv.setText("样音名称：" + realNeedsInfo.samplename);
        }
        nameTv.setText("配音主播：" + realNeedsInfo.anchorname);
        priceTv.setText("配音价格：" + AppUtils.formatPerCharPrice(realNeedsInfo.anchorprice));
        if (StringUtil.isEmpty(realNeedsInfo.anchorPic)) {
            headIv.setImageResource(R.drawable.avatar_default);
        } else {
            GlideImageLoader2 glideImageLoader2 = GlideImageLoader2.with(this);
            glideImageLoader2.circleCrop();
            glideImageLoader2.load(realNeedsInfo.anchorPic);
            glideImageLoader2.into(headIv);
        }
        // Shows the raw content with its spaces; spaces are removed only when onCreate computes
        // textlength.
        txtTv.setText(content);
        // Starting at 60 makes the first successful code request show "60s".
        countdown = 60;
    }

    /**
     * Checks the fields in a fixed order and records the first focused one. If none has focus it
     * returns 1 but leaves focusIndex as it was, so restoreFocus then re-focuses the field
     * recorded earlier, or none while the value is still 0. The caller ignores the return value.
     */
    private int findFocusedIndex() {
        if (speedEt.hasFocus()) {
            focusIndex = 1;
            return 1;
        } else if (volumeEt.hasFocus()) {
            focusIndex = 2;
            return 2;
        } else if (feelEt.hasFocus()) {
            focusIndex = 3;
            return 3;
        } else if (otherEt.hasFocus()) {
            focusIndex = 4;
            return 4;
        } else if (mobileEt.hasFocus()) {
            focusIndex = 5;
            return 5;
        } else if (codeEt.hasFocus()) {
            focusIndex = 6;
            return 6;
        } else {
            return 1;
        }
    }

    /**
     * Returns focus to the recorded field after fullScroll, which can move focus; for 0, the
     * initial value, no case matches and focus is left alone.
     */
    private void restoreFocus() {
        switch (focusIndex) {
            case 1:
                speedEt.requestFocus();
                break;
            case 2:
                volumeEt.requestFocus();
                break;
            case 3:
                feelEt.requestFocus();
                break;
            case 4:
                otherEt.requestFocus();
                break;
            case 5:
                mobileEt.requestFocus();
                break;
            case 6:
                codeEt.requestFocus();
                break;
        }
    }

    /**
     * Finds the soft keyboard by comparing the root view's height with the container's height
     * after each layout pass.
     */
    private void initKeyboardListener() {
        View container = findViewById(R.id.root_view);
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 根布局被压缩超过屏幕高度的三分之一时视为键盘弹出
                if ((container.getRootView().getHeight() - container.getHeight()) > ScreenUtil.getScreenHeight(RealNeedsAcitivity.this) / 3) {
                    isKeyboardShown = true;
                    // 避免点一次按键，多次运行以下代码
                    keyboardShowCount++;
                    if (keyboardShowCount == 1) {
                        findFocusedIndex();
                        // Scrolls to the bottom so the lower fields stay above the keyboard; the
                        // focus is recorded before and restored after because the scroll may move
                        // it.
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        restoreFocus();
                    }
                } else {
                    // Resets only on the change from shown to hidden, so the next time the
                    // keyboard opens it scrolls once again.
                    if (isKeyboardShown) {
                        keyboardShowCount = 0;
                        isKeyboardShown = false;
                    }
                }
            }

        });
    }

    /**
     * Expects mobile to be set by the code-button click first. The callbacks touch no views; they
     * post to handler, and all UI work happens in handleMessage. On success the returned text is
     * stored as smsCode, which commit compares with the typed code.
     */
    private void sendSmsCode() {
        SmsCodeSender smsCodeSender = new SmsCodeSender(this);
        smsCodeSender.sendSmsCode(new LoginListener() {

            @Override
            public void onFailed(String msg) {
                Message message = new Message();
                message.obj = msg;
                // What 3 carries the failure text in obj; what 2, sent on success, needs no
                // payload.
                message.what = 3;
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(String msg) {
                smsCode = msg;
                handler.sendEmptyMessage(2);
            }
        }, mobile);
    }

    /**
     * Disables codeTv and shows the current count. Removing pending ticks first stops a second
     * success from starting another chain that would count down twice per second.
     */
    private void startCountdown() {
        codeTv.setClickable(false);
        codeTv.setText(String.valueOf(countdown) + "s");
        codeTv.setTextColor(getResources().getColor(R.color.color_999999));
        handler.removeCallbacks(countdownRunnable);
        handler.postDelayed(countdownRunnable, 1000);
    }

    /**
     * Created when the activity is constructed, so it runs on that thread's looper. Case 2
     * confirms the send and starts the countdown, and case 3 shows the failure text.
     */
    private final Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    ToastUtil.show(RealNeedsAcitivity.this, "验证码已发送!");
                    startCountdown();
                    break;
                case 3:
                    String content = (String) msg.obj;
                    ToastUtil.show(RealNeedsAcitivity.this, content);
                    break;
            }
            return false;
        }
    });
    /**
     * Each tick decrements and reposts itself every second. From 60 it shows 59s down to 0s, and
     * the tick that reaches -1 restores the label, resets to 60 and makes codeTv clickable again,
     * about 60 seconds after the first tick.
     */
    private Runnable countdownRunnable = new Runnable() {

        public void run() {
            countdown--;
            if (countdown >= 0) {
                codeTv.setText(String.valueOf(countdown) + "s");
                codeTv.setTextColor(getResources().getColor(R.color.color_999999));
                handler.postDelayed(this, 1000);
            } else {
                codeTv.setText("获取验证码");
                countdown = 60;
                codeTv.setClickable(true);
                codeTv.setTextColor(getResources().getColor(R.color.title_txt));
            }
        }
    };

    /**
     * Starts as an empty task; prepareBgMusic replaces it with a matching download task, and the
     * upload callbacks write its url and name.
     */
    DownloadTask selectedTask = new DownloadTask();

    @Override
    public void onClick(View view) {
        // The music branches share this Intent, including the deferred permission callback, which
        // fills it in later.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_commit_tv: {
                // Points to the same object as realNeedsInfo, since assignment does not copy, so
                // both names write into the RealInfo from the Intent.
                RealInfo realInfo = realNeedsInfo;
                realInfo.bgmurl = bgmUrl;
                realInfo.bgmname = bgmName;
                if (!StringUtil.isEmpty(videoUrl)) {
                    realInfo.videourl = videoUrl;
                    if (noAudition) {
                        realInfo.isaudition = "0";
                    } else {
                        realInfo.isaudition = "1";
                    }
                }

                String speed = speedEt.getText().toString();
                String volume = volumeEt.getText().toString();
                String feel = feelEt.getText().toString();
                String other = otherEt.getText().toString();
                // Empty fields stay as empty segments; for example speed "fast" with volume blank
                // gives "语速：fast|音量：|感情：...|其他：...".
                String realNote = "语速：" + speed + "|音量：" + volume + "|感情：" + feel + "|其他：" + other;
                realNeedsInfo.note = realNote;
                // 验证码
                inputCode = codeEt.getText().toString();
                // Checks in order: mobile as captured when a code was requested (mobileEt is not
                // read again here), typed code, fetched code, then exact equality. Each failure
                // shows a toast and returns without opening the dialog.
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.show(RealNeedsAcitivity.this, "请输入手机号!");
                    return;
                } else if (TextUtils.isEmpty(inputCode)) {
                    ToastUtil.show(RealNeedsAcitivity.this, "请输入验证码!");
                    return;
                } else if (TextUtils.isEmpty(smsCode)) {
                    ToastUtil.show(RealNeedsAcitivity.this, "请获取验证码!");
                    return;
                } else {
                    if (!smsCode.equals(inputCode)) {
                        ToastUtil.show(RealNeedsAcitivity.this, "验证码不正确!");
                        return;
                    }
                }
                // Set only after every check passes, using the number the code was sent to.
                realNeedsInfo.telephone = mobile;
                CommitDialog commitDialog = new CommitDialog(this);
                commitDialog.setRealInfo(realNeedsInfo);
                // Once the dialog confirms, a "finish" RefreshEvent goes to the "refresh"
                // subscribers; this activity's own onRefresh ignores any type other than "music".
                commitDialog.setCallback(new Action() {
                    @Override
                    public void run() {
                        RxBus.get().post("refresh", new RefreshEvent("finish"));
                        finish();
                    }
                });
                commitDialog.show();
                break;
            }
            case R.id.m_txt_ll:
                // Flips between showing and hiding the full text on each tap.
                if (isTextShown) {
                    isTextShown = false;
                    txtTv.setVisibility(View.GONE);
                } else {
                    isTextShown = true;
                    txtTv.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.m_music_ll:
                // 背景音乐
                if (!AppUtils.hasStoragePermission(RealNeedsAcitivity.this, android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                    // A stored refusal flag skips the request dialog and shows only the rationale.
                    // Otherwise the user is asked, and once the request grants access the SDK is
                    // initialized and SelectMusicActivity opens with type 1. Either way the click
                    // ends here.
                    if (!(boolean) PrefsHelper.get(RealNeedsAcitivity.this, "refuse_sdcard", false)) {
                        AppUtils.showSaveStorageDialog(RealNeedsAcitivity.this, new Action() {
                            @Override
                            public void run() {
                                StoragePermissionHelper.requestPermission(RealNeedsAcitivity.this, android.Manifest.permission.MANAGE_EXTERNAL_STORAGE, "refuse_sdcard", new Action() {
                                    @Override
                                    public void run() {
                                        MyApplication.getInstance().initSdkAfterPermission();
                                        intent.setClass(RealNeedsAcitivity.this, SelectMusicActivity.class);
                                        intent.putExtra("type", 1);
                                        startActivity(intent);
                                    }
                                });
                            }
                        });
                    } else {
                        AppUtils.showStorageRationale(RealNeedsAcitivity.this, "读取手机存储权限");
                    }
                    return;
                }
                // With permission present the refusal flag is cleared, so if access is lost later
                // the request dialog is shown again instead of just the rationale.
                PrefsHelper.put(RealNeedsAcitivity.this, "refuse_sdcard", false);
                intent.setClass(RealNeedsAcitivity.this, SelectMusicActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.m_code_tv:
                // 手机号
                mobile = mobileEt.getText().toString();
                if (StringUtil.isEmpty(mobile)) {
                    ToastUtil.show(RealNeedsAcitivity.this, "请输入手机号码!");
                    return;
                } else if (!AppUtils.isValidPhone(mobile)) {
                    ToastUtil.show(RealNeedsAcitivity.this, "手机号格式不正确!");
                    return;
                }
                sendSmsCode();
                break;
        }
    }

    /**
     * Reads the "content" and "realInfo" extras before initView and initData, because initData
     * reads realNeedsInfo and content.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_needs);
        RxBus.get().register(this);
        content = getIntent().getStringExtra("content");
        realNeedsInfo = (RealInfo) getIntent().getSerializableExtra("realInfo");
        realNeedsInfo.text = content;
        // Stored as a string count after removing spaces and applying AppUtils.sanitizeText; for
        // example "ab c" becomes "abc" before sanitizing.
        realNeedsInfo.textlength = "" + AppUtils.sanitizeText(content.replace(" ", "")).length();
        initView();
        initData();
        initKeyboardListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        // Drops pending countdown ticks and queued SMS messages so none of them run against the
        // views after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Handles "refresh" events on the main thread but acts only on type "music". An empty stored
     * name means no music (url "" and name "无"); otherwise the stored url and name are read and
     * prepareBgMusic may replace them.
     */
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag("refresh")
            }
    )
    public void onRefresh(RefreshEvent refreshEvent) {
        if (refreshEvent.type.equals("music")) {
            if (AppPreferences.getInstance().getBackgroundMusicName().equals("")) {
                bgmUrl = "";
                bgmName = "无";
                musicTv.setText("无背景音乐");
            } else {
                bgmUrl = AppPreferences.getInstance().getBackgroundMusicUrl();
                bgmName = AppPreferences.getInstance().getBackgroundMusicName();
                musicTv.setText(bgmName);
                prepareBgMusic();
            }
        }
    }

    /**
     * Looks for the chosen music by name, ignoring case, first in getTotalCount's list and then in
     * getDownloadingTasks. A match with an empty url is a local file that is uploaded first; a
     * match with a url is used directly. With no match, only the free-music name causes the
     * bundled file to be uploaded, and anything else clears the music.
     */
    protected void prepareBgMusic() {
        ArrayList<DownloadTask> downtasks = DownloadManage.getInstance().getTotalCount();
        ArrayList<DownloadTask> totaltasks = DownloadManage.getInstance().getDownloadingTasks();
        ArrayList<DownloadTask> tasks = new ArrayList<>();
        tasks.addAll(downtasks);
        int count = tasks.size();

        String musicName = AppPreferences.getInstance().getBackgroundMusicName();
        if (StringUtil.isNotEmpty(musicName)) {
            // Becomes true once either list yields a match, and it decides which branch runs
            // below.
            boolean tag = false;
            for (int i = 0; i < count; i++) {
                DownloadTask task = tasks.get(i);
                if (task.name.equalsIgnoreCase(musicName)) {
                    selectedTask = task;
                    tag = true;
                    break;
                }
            }
            if (!tag) {
                for (int i = 0; i < totaltasks.size(); i++) {
                    DownloadTask task = totaltasks.get(i);
                    if (task.name.equalsIgnoreCase(musicName)) {
                        selectedTask = task;
                        tag = true;
                        break;
                    }
                }
            }
            if (tag) {
                // 选择的是下载，或者正在下载的音乐
                if (StringUtil.isEmpty(selectedTask.url)) {
                    // The free-music task gets the fixed local path in the audio directory before
                    // its upload.
                    if (selectedTask.name.equals("免费音乐")) {
                        selectedTask.localPath = StoragePaths.getAudioDir() + "diamond.mp3";
                    }
                    // Until onSuccess runs, bgmUrl keeps the value onRefresh set from preferences,
                    // so a commit made before then sends that earlier value.
                    VoiceFeedbackManager.getInstance(this).submitRealVoice(this, selectedTask.localPath, "mp3", new BaseShareExportVoiceDataManage.SuccessCallback() {
                        @Override
                        public void onSuccess() {
                            bgmUrl = AppPreferences.getInstance().getBackgroundMusicUrl();
                            selectedTask.url = bgmUrl;
                            bgmName = selectedTask.name;

                        }
                    });
                } else {
                    bgmUrl = selectedTask.url;
                    bgmName = selectedTask.name;
                }
            } else {
                // 网络音乐选择的是免费音乐
                if (bgmName.equals("免费音乐")) {
                    VoiceFeedbackManager.getInstance(this).submitRealVoice(this, StoragePaths.getAudioDir() + "diamond.mp3", "mp3", new BaseShareExportVoiceDataManage.SuccessCallback() {
                        @Override
                        public void onSuccess() {
                            bgmUrl = AppPreferences.getInstance().getBackgroundMusicUrl();
                            selectedTask.url = bgmUrl;
                            selectedTask.name = "免费音乐";
                            bgmName = "免费音乐";
                        }
                    });
                } else {
                    // A name found in neither list that is not the free track ends with no music.
                    bgmUrl = "";
                    bgmName = "无";
                    musicTv.setText("无背景音乐");
                }
            }
        } else {
            // An empty stored name likewise means no background music.
            bgmUrl = "";
            bgmName = "无";
            musicTv.setText("无背景音乐");
        }
    }
}
