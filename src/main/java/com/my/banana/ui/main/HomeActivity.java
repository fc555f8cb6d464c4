/*
 * Main screen of the app: it hosts five fragments in a view pager switched from a bottom tab bar,
 * runs startup work, and shows first-run dialogs. onCreate binds views, registers with RxBus and
 * calls initView, which builds the fragments and runs checkPermissionsAndInit; then, unless the
 * storage-permission check is due, showWelcomeDialog runs, which shows the share dialog once
 * before ever showing the anchor welcome dialog. currentIndex is shared by showTab, onNewIntent,
 * onRefresh and onResume so the chosen tab survives pauses. handler4 carries pay tips and inviter
 * results back to the main thread as messages with codes 1 to 5.
 */
package com.my.banana.ui.main;

import com.my.banana.asr.AppViewUtil;
import com.my.banana.common.util.PrefsHelper;
import com.my.banana.common.util.ErrorReporter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.base.ui.BaseDialog;
import com.my.banana.bl.aliyunplayer.AliyunPlayerManager;
import com.my.banana.bl.bizinterface.InviteApi;
import com.my.banana.bl.bizinterface.SignInApi;
import com.my.banana.bl.bizinterface.model.AnchorDetail;
import com.my.banana.bl.bizinterface.model.InviteInfo;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.bl.tts.Anchor;
import com.my.banana.bl.tts.AnchorManager;
import com.my.banana.bl.tts.SynthesizerManage;
import com.my.banana.channel.ChannelStatReporter;
import com.my.banana.common.cache.CacheHelper;
import com.my.banana.character.cache.CharacterPackageLoader;
import com.my.banana.common.member.MemberManager;
import com.my.banana.character.cache.CoinPayManager;
import com.my.banana.login.callback.IntValueStore;
import com.my.banana.pay.payinfo.PayInfoManage;
import com.my.banana.Analytics;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.common.util.ChannelHelper;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.NoticeDialog;
import com.my.banana.dialog.InviterDialog;
import com.my.banana.dialog.VipTipDialog;
import com.my.banana.login.callback.HomePresenter;
import com.my.banana.ui.adapter.EmotionAdapter;
import com.my.banana.ui.adapter.FragmentListAdapter;
import com.my.banana.ui.fragment.HomeFragment2;
import com.my.banana.ui.fragment.TTSFragment3;
import com.my.banana.ui.fragment.WorkFragment;
import com.my.banana.ui.fragment.ToolsFragment;
import com.my.banana.ui.fragment.UserCenterFragment;
import com.my.banana.ui.tts.AnchorActivity;
import com.my.banana.ui.usercenter.ChargeActivity;
import com.my.banana.ui.usercenter.InviteToEarnCashActivity;
import com.my.utils.strings.StringUtil;
import com.my.widget.NoSlideViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


public class HomeActivity extends BaseActivity {

    @BindView(R.id.m_home_iv)
    ImageView mHomeIv;
    @BindView(R.id.m_home_tv)
    TextView mHomeTv;
    @BindView(R.id.m_mine_ll)
    LinearLayout mMineLl;
    @BindView(R.id.m_mine_iv)
    ImageView mMineIv;
    @BindView(R.id.m_mine_tv)
    TextView mMineTv;
    @BindView(R.id.m_bottom_ll)
    LinearLayout mBottomLl;
    @BindView(R.id.m_work_iv)
    ImageView mWorkIv;
    @BindView(R.id.m_work_tv)
    TextView mWorkTv;
    @BindView(R.id.m_tool_iv)
    ImageView mToolIv;
    @BindView(R.id.m_tool_tv)
    TextView mToolTv;
    @BindView(R.id.view_pager)
    NoSlideViewPager mViewPager;

    HomePresenter presenter;
    FragmentListAdapter pagerAdapter;
    /**
     * The order here defines the tab indices the rest of the class uses: 0 home, 1 work, 2 TTS, 3
     * tools, 4 user center.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Tab to show; onResume reapplies it, so a tab chosen through an event or a new intent is
     * restored after a pause.
     */
    int currentIndex = 0;

    @BindView(R.id.no_threshold_coupon_close_iv)
    ImageView mNoThresholdCouponCloseIv;
    @BindView(R.id.no_threshold_coupon_iv)
    ImageView mNoThresholdCouponIv;
    /**
     * Stays null until setupEmotionList runs inside showWelcomeDialog; the welcome dialog's click
     * handlers read it, so they depend on that call having happened first.
     */
    private EmotionAdapter emotionAdapter;

    /**
     * The file and cache setup runs only when the storage permission is granted; the daily
     * sign-in, retention and remote-config steps below run either way.
     */
    private void checkPermissionsAndInit() {
        if (AppUtils.hasStoragePermission(HomeActivity.this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            String dir = StoragePaths.getConfDir();
            // A missing config directory is treated as a fresh data state, so the reset flag is
            // raised and apiVersion is stored as the integer 4 before the directories are
            // recreated.
            if (!FileUtil.isExistingFile(dir)) {
                PrefsHelper.put(this, "reset_data", true);
                PrefsHelper.put(this, "apiVersion", Integer.parseInt("4"));
            }
            AppUtils.ensureDirectories();
            CharacterPackageLoader.getInstance().onRefresh("");
            CacheHelper.getInstance(this).load();

            // Both bundled audio files are copied into the music directory on every launch that
            // has permission, not only on first install.
            FileUtil.copyRawResource(this, R.raw.diamond, "diamond.mp3", StoragePaths.getMusicDir());
            FileUtil.copyRawResource(this, R.raw.samplebgm, "samplebgm.mp3", StoragePaths.getMusicDir());
            AppUtils.createDelayAudioFile(60.0f);
            UserInfo.getInstance();
            // The pay check reports tips through a listener; each tip is wrapped in a Message with
            // the same what code and text and handed to handler4, so the VIP or SVIP expiry dialog
            // is built on the handler's thread.
            PayInfoManage.getInstance(this).checkPay("", new PayInfoManage.TipListener() {
                @Override
                public void onTip(final int what, final String info) {
                    Message message = new Message();
                    message.what = what;
                    message.obj = info;
                    handler4.sendMessage(message);
                }
            });
        }
        // 记录留存
        String oldDate = AppPreferences.getInstance().getIsToday();
        // Today is formatted from the current epoch seconds as yyyy-MM-dd and compared with the
        // day stored by the last successful sign-in. If they differ, the daily flags reset and a
        // sign-in is sent; because that day is saved only when sign-in succeeds, a failed sign-in
        // makes the reset and request repeat on the next launch.
        String newDate = AppUtils.formatTimestamp("" + (System.currentTimeMillis() / 1000), "yyyy-MM-dd");
        if (!StringUtil.isEmpty(newDate) && !newDate.equals(oldDate)) {
            PrefsHelper.put(this, "SignStatus", false);
            PrefsHelper.put(this, "ShowCoupou", false);
            PrefsHelper.put(this, "CopyExtraction", 0);
            requestSignIn(newDate);
        }
        // Retention uses its own stored day, so it is handled independently of the sign-in outcome
        // above.
        String lastRetain = AppPreferences.getInstance().getIsRetainToday();
        if (!StringUtil.isEmpty(newDate) && !newDate.equals(lastRetain)) {
            // A stored value of "0" means no retention day is recorded yet, so today is stored
            // instead of reported. The daily SVIP watermark count resets on every new day.
            if (!"0".equals(lastRetain)) {
                ChannelStatReporter.getInstance().reportRetention(this, newDate);
            } else {
                AppPreferences.getInstance().setIsRetainToday(newDate);
            }
            AppPreferences.getInstance().setWaterMarkSVip(0);
        }

        // Both branches store isShowYZS as false; the remote flag only decides whether the
        // synthesizer is also created, and only when the config version is 1.
        if (RemoteConfig.getInstance().isYzsEnableNew()) {
            PrefsHelper.put(this, "isShowYZS", false);
            if (RemoteConfig.getInstance().getConfigVersion() == 1) {
                SynthesizerManage.instance(this);
            }
        } else {
            PrefsHelper.put(this, "isShowYZS", false);
        }
        // The coupon banner and its close button start hidden.
        mNoThresholdCouponCloseIv.setVisibility(View.GONE);
        mNoThresholdCouponIv.setVisibility(View.GONE);

    }

    /**
     * today is captured by the callback and stored only in onSuccess; onFailed leaves the stored
     * day unchanged, which is what lets checkPermissionsAndInit retry on a later launch.
     */
    private void requestSignIn(String today) {
        SignInApi signInApi = new SignInApi(this);
        signInApi.signIn(new SignInApi.SignInCallback() {
            @Override
            public void onSuccess(final String response) {
                AppPreferences.getInstance().setIsToday(today);
            }

            @Override
            public void onFailed(final String msg) {

            }
        });
    }

    /**
     * Opts this screen in to the base class's audio-monitor hook.
     */
    @Override
    protected boolean isAudioMonitorEnabled() {
        return true;
    }

    /**
     * Returns true at most once per 24 hours, and only while the storage permission is missing.
     * The stored timestamp is in seconds and defaults to 0, so the first run is always past the
     * window. Example: last check at 1000 and now 90000 gives a gap of 89000, above 86400, so if
     * permission is absent the time is saved and true is returned. The SDK init call at the top
     * runs on every call regardless of the result.
     */
    private boolean isPermissionCheckDue() {
        MyApplication.getInstance().initSdkAfterPermission();
        long lastCheckTs = (long) PrefsHelper.get(this, "READ_PHONE_STATE", 0L);
        long currentTs = System.currentTimeMillis() / 1000;
        if (currentTs - lastCheckTs > 24 * 3600) {
            if (!XXPermissions.isGranted(MyApplication.getInstance(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                PrefsHelper.put(this, "READ_PHONE_STATE", System.currentTimeMillis() / 1000);
                return true;
            }
        }
        return false;
    }

    /**
     * Logged-in users get one Pay_user analytics event carrying their id, VIP and SVIP flags as
     * "1" or "0", and their coin balance.
     */
    private void initView() {
        fragments.add(new HomeFragment2());
        fragments.add(new WorkFragment());
        fragments.add(new TTSFragment3());
        fragments.add(new ToolsFragment());
        fragments.add(new UserCenterFragment());
        if (UserInfo.getInstance().isLoggedIn()) {
            HashMap<String, String> data = new HashMap<>();
            data.put("appid", "banana");
            UserInfo.getInstance();
            data.put("userId", UserInfo.userId);
            if (MemberManager.getInstance(this).isVip()) {
                data.put("isVip", "1");
            } else {
                data.put("isVip", "0");
            }
            if (MemberManager.getInstance(this).isSvip()) {
                data.put("isSvip", "1");
            } else {
                data.put("isSvip", "0");
            }
            data.put("coins", "" + CoinPayManager.getInstance(this).getCoinBalance());
            Analytics.onEvent(this, "Pay_user", data);
        }

        // Startup work runs after the fragment list is built but before the adapter is attached;
        // it touches the coupon views, so ButterKnife must already have bound them.
        checkPermissionsAndInit();
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(pagerAdapter);
        // A limit of 5 keeps all five pages alive, so switching tabs does not recreate fragments.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar highlight and currentIndex in step whenever the pager changes
                // page, including changes not made through showTab.
                showTab(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * On the first launch that reaches here the share dialog is shown instead and this method
     * returns; later launches show the welcome dialog only if both anchors are found in
     * AnchorManager by id and name.
     */
    private void showWelcomeDialog() {
        if (showShareMakeMoneyDialog()){
            return;
        }

        Anchor xiaomo = AnchorManager.instance().getAnchorByIdAndName("soft_zh-CN-YunxiNeural", "齐光");
        Anchor alimt = AnchorManager.instance().getAnchorByIdAndName("tx_101015", "智萌");
        if (xiaomo == null || alimt == null) {
            return;
        }

        BaseDialog.BottomDialogBuilder dialog = new BaseDialog.BottomDialogBuilder(this);
        dialog.setContentView(R.layout.dialog_welcome);
        dialog.setGravity(Gravity.CENTER);
        dialog.setAnimStyle(R.style.ScaleAnimStyle);
        // Releasing the player on dismiss stops any preview still playing when the dialog closes.
        dialog.setOnDismissListener(d -> {
            AliyunPlayerManager.getInstance().release();
        });
        // The first button commits the first anchor together with the emotion picked in the list;
        // the second button commits the second anchor without touching the stored emotion style.
        dialog.setOnClickListener(R.id.matching_payment_tv, (d, v) -> {
            confirmAnchor(xiaomo, d, v);
        });
        dialog.setOnClickListener(R.id.matching_payment_tv_2, (d, v) -> {
            chooseAnchor(alimt, d, v);
        });
        dialog.setOnClickListener(R.id.more_anchors_iv, (d, v) -> {
            onMoreAnchorsClick(d, v);
        });
        dialog.setOnClickListener(R.id.audition_now_iv, (d, v) -> {
            onAuditionClick(d, v);
        });

        dialog.setOnClickListener(R.id.close, (d, v) -> {
            d.dismiss();
        });

        TextView tryListenTv = (TextView) dialog.findViewById(R.id.anchor_head_txt_2);
        // The label text doubles as the play state. With the idle label, tapping plays the second
        // anchor's sample URL and switches the label once playback is prepared; completion
        // switches it back. With the playing label, tapping releases the player. The avatar and
        // the label share this one listener.
        dialog.setClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("点击试听".equals(tryListenTv.getText().toString())) {
                    AliyunPlayerManager.getInstance().play(alimt.getDetail().getAnchor().getUrl(), new AliyunPlayerManager.PlayerCallback() {
                        @Override
                        public void onPrepared() {
                            tryListenTv.setText("暂停试听");
                        }

                        @Override
                        public boolean onCompletion() {
                            tryListenTv.setText("点击试听");
                            return false;
                        }
                    });
                } else if ("暂停试听".equals(tryListenTv.getText().toString())) {
                    AliyunPlayerManager.getInstance().release();
                    tryListenTv.setText("点击试听");
                }
            }
        }, R.id.anchor_head_iv_2, R.id.anchor_head_txt_2);

        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.emotion_rv);

        ImageView anchorImage = (ImageView) dialog.findViewById(R.id.anchor_head_iv_1);
        AppViewUtil.loadAnchorAvatar(this, anchorImage, xiaomo);
        // The title shows the name and the number of emotion samples, for example a name followed
        // by " | 3种情绪" when the anchor has three samples.
        dialog.setText(R.id.anchor_name_1, xiaomo.getDetail().getAnchor().getName() + " | " + xiaomo.getDetail().getSample().size() + "种" + "情绪");
        dialog.setText(R.id.anchor_desc_tv_1, xiaomo.getDetail().getAnchor().getDesc());

        ImageView anchorImage2 = (ImageView) dialog.findViewById(R.id.anchor_head_iv_2);
        AppViewUtil.loadAnchorAvatar(this, anchorImage2, alimt);
        dialog.setText(R.id.anchor_name_2, alimt.getDetail().getAnchor().getName() + " | " + alimt.getDetail().getAnchor().getCharacter());
        dialog.setText(R.id.anchor_desc_tv_2, alimt.getDetail().getAnchor().getDesc());
        // Creates emotionAdapter; the buttons above read it only after the dialog is shown, which
        // happens after this call.
        setupEmotionList(xiaomo, recyclerView);
        dialog.show();
    }

    /**
     * Always starts the audition at index 0, whatever emotion is selected.
     */
    private void onAuditionClick(BaseDialog d, View v) {
        emotionAdapter.startAudition(0);
    }

    /**
     * Dismisses first so the player is released by the dismiss listener before the anchor list
     * opens with from set to tts.
     */
    private void onMoreAnchorsClick(BaseDialog d, View v) {
        d.dismiss();
        Intent i = new Intent(this, AnchorActivity.class);
        i.putExtra("from", "tts");
        startActivity(i);
    }

    /**
     * Unlike confirmAnchor, the next-tip flag is turned off and the stored emotion style and
     * degree are left as they were; only the position from emotionAdapter is saved through
     * saveAnchorAndNotify.
     */
    private void chooseAnchor(Anchor anchor, BaseDialog d, View v) {
        d.dismiss();
        AppPreferences appPreferences = AppPreferences.getInstance();
        appPreferences.setShowNextTip(false);
        saveAnchorAndNotify(emotionAdapter.getSelectedIndex(), anchor, anchor.getDetail().getAnchor().getId());
    }

    /**
     * The samples are copied into a new list, so the adapter does not hold the anchor's own list.
     * The stored emotion position then replaces the initial selection of 0, and the list scrolls
     * to it.
     */
    private void setupEmotionList(Anchor anchor, RecyclerView emotionRv) {
        if (anchor == null) {
            return;
        }
        emotionAdapter = new EmotionAdapter(this, R.layout.adapter_emotion3);
        List<AnchorDetail.SampleBean> sampleBeans = new ArrayList<>();
        for (int i = 0; i < anchor.getDetail().getSample().size(); i++) {
            sampleBeans.add(anchor.getDetail().getSample().get(i));
        }
        emotionAdapter.setData(sampleBeans);
        emotionAdapter.setSelectedIndex(0);
        emotionAdapter.setEnabled(true);
        emotionAdapter.setSelectedIndex(0);

        int lastPosition = AppPreferences.getInstance().getVoiceEmotionPosition();
        emotionAdapter.setSelectedIndex(lastPosition);
        emotionAdapter.setSelection(lastPosition, -1);
        emotionAdapter.setListener(new IntValueStore() {
            @Override
            public void onSelected(int selectedIndex, int index) {

            }

            @Override
            public void onChanged(int curIndex, int lastIndex) {

            }
        });
        emotionRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        emotionRv.setAdapter(emotionAdapter);
        emotionRv.scrollToPosition(lastPosition);
    }

    /**
     * Stores the style, degree and position of the selected sample. emotionAdapter must exist and
     * its selected index must lie inside getData, or the list lookups throw.
     */
    private void confirmAnchor(Anchor anchor, BaseDialog d, View v) {
        d.dismiss();
        AppPreferences appPreferences = AppPreferences.getInstance();
        appPreferences.setShowNextTip(true);
        appPreferences.setVoiceEmotion(emotionAdapter.getData().get(emotionAdapter.getSelectedIndex()).getStyle());
        appPreferences.setVoiceDegree(emotionAdapter.getData().get(emotionAdapter.getSelectedIndex()).getDegree());
        appPreferences.setVoiceEmotionPosition(emotionAdapter.getSelectedIndex());
        saveAnchorAndNotify(emotionAdapter.getSelectedIndex(), anchor, anchor.getDetail().getAnchor().getId());
    }

    /**
     * The voice speed is always reset to 50 when an anchor is saved, whatever it was before.
     */
    private void saveAnchorAndNotify(int curPos, Anchor anchor, String id) {
        AppPreferences appPreferences = AppPreferences.getInstance();
        appPreferences.setIsSVipVoicePerson(anchor.getDetail().getAnchor().getIssvip());
        appPreferences.setVoicePersonId(id);
        appPreferences.setVoicePersonName(anchor.getDetail().getAnchor().getName());
        appPreferences.setVoiceSpeed(50);
        appPreferences.setVoiceLanguage(anchor.getDetail().getAnchor().getLg());
        appPreferences.setIsSrt(anchor.getDetail().getAnchor().getIssrt());
        appPreferences.setVoiceEmotionPosition(curPos);

        // Two refresh events go out: "anchor" for listeners that reload the voice, and
        // "home_index" with index 2, which this activity's own onRefresh receives to switch to the
        // TTS tab.
        RxBus.get().post("refresh", new RefreshEvent("anchor"));
        RefreshEvent refreshEvent = new RefreshEvent("home_index");
        refreshEvent.index = 2;
        RxBus.get().post("refresh", refreshEvent);
        Analytics.report("欢迎", anchor.getDetail().getAnchor().getId(), anchor.getDetail().getAnchor().getName());
    }

    @OnClick({R.id.m_home_ll, R.id.m_tts_ll, R.id.m_work_ll, R.id.m_tool_ll, R.id.m_mine_ll, R.id.no_threshold_coupon_close_iv
            , R.id.no_threshold_coupon_iv})
    public void onClick(View view) {
        // The button-to-index mapping follows the fragment list order, not the order of the
        // buttons: the TTS button opens index 2 and the work button index 1.
        switch (view.getId()) {
            case R.id.m_home_ll:
                showTab(0);
                break;

            case R.id.m_tts_ll:
                showTab(2);
                break;
            case R.id.m_work_ll:
                showTab(1);
                break;
            case R.id.m_tool_ll:
                showTab(3);
                break;
            case R.id.m_mine_ll:
                showTab(4);
                break;

            case R.id.no_threshold_coupon_iv:
                // The coupon opens the charge screen on its first page, index 0.
                Intent i = new Intent(this, ChargeActivity.class);
                i.putExtra("index", 0);
                startActivity(i);
                break;
            case R.id.no_threshold_coupon_close_iv:
                mNoThresholdCouponIv.clearAnimation();
                mNoThresholdCouponCloseIv.setVisibility(View.GONE);
                mNoThresholdCouponIv.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Exits only when isRapidRepeat(2000) reports a repeat press; otherwise it shows the
        // press-again-to-exit toast.
        if (AppUtils.isRapidRepeat(2000)) {
            super.onBackPressed();
        } else {
            toast("再按一次退出");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without an index extra falls back to 0, the home tab; the value is saved in
        // currentIndex as well, so onResume keeps it.
        showTab(currentIndex = intent.getIntExtra("index", 0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with it, and ButterKnife
        // binds before initView because initView and the startup work use the bound views.
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // Registration must happen before any refresh event is posted, since onRefresh only
        // receives events while registered; onDestroy undoes it.
        RxBus.get().register(this);
        initView();

        if (!isPermissionCheckDue()) {
            showWelcomeDialog();
        }
    }

    /**
     * Removing every pending handler4 callback and message also drops the delayed login task, so
     * no dialog is built after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        handler4.removeCallbacksAndMessages(null);
    }

    boolean resumed;

    @Override
    protected void onResume() {
        super.onResume();
        if (!resumed) {
            resumed = true;
        }

        MobclickAgent.onResume(this);
        // A new presenter is created on every resume and set to state 1, replacing the one from
        // the previous resume.
        presenter = new HomePresenter(this);
        presenter.setState(1);

        if (null != mViewPager) {
            // Reapplies the saved tab without animation, covering changes made while the activity
            // was paused.
            mViewPager.setCurrentItem(currentIndex, false);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        "dyad".equals(ChannelHelper.channel);
        MobclickAgent.onPause(this);
    }

    /**
     * Runs on the main thread for every event tagged refresh; action must be non-null because
     * equals is called on it.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RefreshEvent re) {
        if (re.action.equals("login")) {  //已登录
            // After a 3000 ms delay it shows the notice dialog unless the VIP or SVIP status is
            // "1", loads the inviter and reports registration for enabled users, then zeroes two
            // stored version counters and reloads the anchors. The stored BizWXGetUrlRequest value
            // is removed at once, without waiting for the delay.
            handler4.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String vipStatus = AppPreferences.getInstance().getVipStatus();
                    String sVipStatus = AppPreferences.getInstance().getSVipStatus();
                    if (!vipStatus.equals("1") && !sVipStatus.equals("1")) {
                        NoticeDialog noticeDialog = new NoticeDialog(HomeActivity.this);
                        noticeDialog.show();
                    }
                    if (UserInfo.getInstance().enabled) {
                        loadInvitor();
                        ChannelStatReporter.getInstance().reportRegister();
                    }
                    AppPreferences.getInstance().setRechargeVersion(0);
                    AppPreferences.getInstance().setTextSamplesVersion(0);
                    AnchorManager.instance().loadAnchors();
                }
            }, 3000);
            PrefsHelper.remove(this, "BizWXGetUrlRequest");
        } else if (re.action.equals("home_index")) {
            currentIndex = re.index;
            showTab(currentIndex);
        } else if (re.action.equals("keyboard_open")) {
            // The bottom bar is hidden while the keyboard is open and shown again when it closes.
            mBottomLl.setVisibility(View.GONE);
        } else if (re.action.equals("keyboard_close")) {
            mBottomLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The response is parsed with Gson, and only a non-null inviter list is passed on, as message
     * code 5, so the inviter dialog is created on handler4's thread.
     */
    private void loadInvitor() {
        InviteApi inviteApi = new InviteApi(this);
        inviteApi.getInvitor(new InviteApi.InviteCallback() {
            @Override
            public void onSuccess(final String response) {
                Gson gson = new Gson();
                InviteInfo inviteInfo = gson.fromJson(response, InviteInfo.class);
                if (inviteInfo.invitor != null) {
                    Message message = new Message();
                    message.obj = inviteInfo.invitor;
                    message.what = 5;
                    handler4.sendMessage(message);
                }
            }

            @Override
            public void onFailed(final String msg) {

            }
        });
    }

    /**
     * Built with the activity, so it runs on the thread that creates it. Codes 1 and 3 are VIP
     * notices and 2 and 4 SVIP notices; the last argument to setVipInfo is 0 for VIP and 1 for
     * SVIP. Code 5 shows the inviter list. Each case checks isFinishing so no dialog is shown on a
     * closing activity.
     */
    Handler handler4 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: //vip about to expire
                    String endDate = (String) msg.obj;
                    VipTipDialog dialog1 = new VipTipDialog(HomeActivity.this);
                    dialog1.setVipInfo("VIP权益即将过期", "您的VIP会员到期时间为" + endDate + ", 为了您可以正常使用VIP会员特权，请及时充值！", 0);
                    if (!isFinishing()) {
                        dialog1.show();
                    }

                    break;
                case 2://svip about to expire
                    String endDate2 = (String) msg.obj;
                    VipTipDialog dialog2 = new VipTipDialog(HomeActivity.this);
                    dialog2.setVipInfo("SVIP权益即将过期", "您的SVIP会员到期时间为" + endDate2 + ", 为了您可以正常使用SVIP会员特权，请及时充值！", 1);
                    if (!isFinishing()) {
                        dialog2.show();
                    }

                    break;
                case 3://vip expired
                    String endDate3 = (String) msg.obj;
                    VipTipDialog dialog3 = new VipTipDialog(HomeActivity.this);
                    dialog3.setVipInfo("VIP权益已经过期", "您的VIP会员特权已失效，失效时间为" + endDate3 + ",请及时充值！", 0);
                    if (!isFinishing()) {
                        dialog3.show();
                    }
                    break;
                case 4://svip expired
                    String endDate4 = (String) msg.obj;
                    VipTipDialog dialog4 = new VipTipDialog(HomeActivity.this);
                    dialog4.setVipInfo("SVIP权益已经过期", "您的SVIP会员特权已失效，失效时间为" + endDate4 + ",请及时充值！", 1);
                    if (!isFinishing()) {
                        dialog4.show();
                    }
                    break;
                case 5:
                    List invitor = (List) msg.obj;
                    InviterDialog inviterDialog = new InviterDialog(HomeActivity.this);
                    inviterDialog.setInvites(invitor);
                    if (!isFinishing()) {
                        inviterDialog.show();
                    }
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Only four tabs have icon and colour pairs; index 2 highlights none of them, so on the TTS
     * page all four are drawn unselected. The pager move has no animation and the index is logged
     * before anything changes.
     */
    public void showTab(int tab) {
        ErrorReporter.log("showView " + tab);
        currentIndex = tab;
        mHomeTv.setTextColor(getResources().getColor(tab == 0 ? R.color.title_txt : R.color.txt_gray));
        mHomeIv.setImageResource(tab == 0 ? R.mipmap.icon_home_checked : R.mipmap.icon_home_unchecked);

        mWorkTv.setTextColor(getResources().getColor(tab == 1 ? R.color.title_txt : R.color.txt_gray));
        mWorkIv.setImageResource(tab == 1 ? R.mipmap.icon_work_checked : R.mipmap.icon_work_unchecked);

        mToolTv.setTextColor(getResources().getColor(tab == 3 ? R.color.title_txt : R.color.txt_gray));
        mToolIv.setImageResource(tab == 3 ? R.mipmap.icon_tool_checked : R.mipmap.icon_tool_unchecked);

        mMineTv.setTextColor(getResources().getColor(tab == 4 ? R.color.title_txt : R.color.txt_gray));
        mMineIv.setImageResource(tab == 4 ? R.mipmap.icon_mine_checked : R.mipmap.icon_mine_unchecked);
        mViewPager.setCurrentItem(currentIndex, false);
    }

    /* 分享赚钱弹窗 **/
    private boolean showShareMakeMoneyDialog() {
        // A stored flag limits this dialog to one showing per install. It returns true only when
        // it shows the dialog now, which makes showWelcomeDialog skip its own dialog on that
        // launch.
        boolean isShown = (boolean) PrefsHelper.get(this, "showShareToMakeMoneyDialog", false);
        if(isShown){
            return false;
        }
        BaseDialog.BottomDialogBuilder dialog = new BaseDialog.BottomDialogBuilder(this);
        dialog.setContentView(R.layout.dialog_share_make_money);
        dialog.setGravity(Gravity.CENTER);
        dialog.setAnimStyle(R.style.ScaleAnimStyle);
        // Not cancelable, so only the close icon or the details link dismisses it.
        dialog.setCancelable(false);
        dialog.setOnDismissListener(d -> {
            AliyunPlayerManager.getInstance().release();
        });
        dialog.setOnClickListener(R.id.close_iv, (d, v) -> { //关闭
            dialog.dismiss();
        });
        dialog.setOnClickListener(R.id.check_details_tv, (d, v) -> { //查看明细
            openInviteEarnCash(dialog, d, v);
        });
        dialog.show();
        // The flag is written right after show, so the dialog counts as seen even if the app
        // closes while it is open.
        PrefsHelper.put(this, "showShareToMakeMoneyDialog", true);
        return true;
    }

    /**
     * Starts the invite screen first, then dismisses the dialog, whose dismiss listener releases
     * the player.
     */
    private void openInviteEarnCash(BaseDialog.BottomDialogBuilder dialog, BaseDialog d, View v) {
        startActivity(new Intent(this, InviteToEarnCashActivity.class));
        dialog.dismiss();
    }

}
