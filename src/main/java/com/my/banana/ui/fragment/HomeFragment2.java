/*
 * Shows the app's home screen: a five-cell grid of audio tools and a list of voice anchors
 * filtered by type and by two feature switches. onCreateView binds the views, registers with RxBus
 * and calls initView, which builds the tool grid and then initAnchorTypes. If AnchorManager has no
 * anchor types yet, a Handler message retries every five seconds until they arrive. Choosing an
 * anchor either opens an emotion picker dialog or writes the anchor's voice settings to
 * AppPreferences and posts RxBus "refresh" events that move the host to the TTS tab. Tool taps
 * pass through two storage-permission steps before launching the tool's screen or asking the host
 * to switch tabs.
 */
package com.my.banana.ui.fragment;

import com.my.banana.common.util.PrefsHelper;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.RxBus;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.asr.AppViewUtil;
import com.my.banana.base.ui.BaseDialog;
import com.my.banana.base.ui.BaseFragment;
import com.my.banana.bl.bizinterface.model.AnchorDetail;
import com.my.banana.bl.bizinterface.model.AnchorTypes;
import com.my.banana.bl.bizinterface.model.ToolsBean;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.bl.tts.Anchor;
import com.my.banana.bl.tts.AnchorManager;
import com.my.banana.Analytics;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.StoragePermissionHelper;
import com.my.banana.permission.PermissionRequester;
import com.my.banana.ui.adapter.AnchorAdapter2;
import com.my.banana.ui.adapter.EmotionAdapter;
import com.my.banana.ui.adapter.ToolsMenuAdapter;
import com.my.banana.ui.tools.AudioCutActivity;
import com.my.banana.ui.tools.AudioFormatActivity;
import com.my.banana.ui.tools.AudioMergeActivity;
import com.my.banana.ui.tools.AudioMixActivity;
import com.my.banana.ui.tts.AnchorActivity;
import com.my.banana.ui.tts.RecordActivity;
import com.my.banana.ui.usercenter.ChargeActivity;
import com.my.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;


/**
 * The tool list is built once per view; the anchor arrays and lists are rebuilt each time
 * initAnchorTypes finds anchor types.
 */
public class HomeFragment2 extends BaseFragment {
    @BindView(R.id.m_anchor_lv)
    ListViewForScrollView mAnchorLV;
    @BindView(R.id.m_tools_rv)
    RecyclerView mToolsRv;

    ToolsMenuAdapter toolsAdapter;
    /**
     * Parallel to itemNames and itemTypes: index i holds the tag of anchor type i, and the extra
     * last slot stays null.
     */
    String[] itemTags;
    AnchorAdapter2 anchorAdapter;
    View rootView;

    /**
     * Type codes passed to filterAnchors and AnchorAdapter2.setMode; only index 0 is read in this
     * class.
     */
    String[] itemTypes;
    /**
     * openAnchor reports itemNames[selectedIndex] to Analytics, so this array must be filled
     * before any anchor can be opened.
     */
    String[] itemNames;
    /**
     * Null until AnchorManager returns types; the null case drives the delayed retry in
     * initAnchorTypes.
     */
    private AnchorTypes anchorTypes;
    /**
     * Latest result of getShowAnchors for the current mode, which filterAnchors narrows into
     * filteredAnchors.
     */
    List<Anchor> anchors;
    private final List<ToolsBean> tools = new ArrayList<>();
    /**
     * Index into itemNames for analytics; nothing in this class changes it from 0.
     */
    int selectedIndex = 0;
    /**
     * The adapter shows this list and the item listener indexes it by position, so both must see
     * the same list after filtering.
     */
    List<Anchor> filteredAnchors = new ArrayList<>();

    /**
     * Runs the storage check before openTool. Without MANAGE_EXTERNAL_STORAGE, the "refuse_sdcard"
     * preference decides the path. When it is false, the save-storage dialog is shown, and its
     * confirm action requests the permission and opens the tool on success. When it is true, the
     * user declined before, so only the rationale is shown. With the permission already held, the
     * flag is reset to false so that a later loss of permission asks again.
     */
    private void onToolClick(RecyclerView recyclerView, View view, int position) {
        if (!AppUtils.hasStoragePermission(getActivity(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        ) {
            //是否要询问
            if (!(boolean) PrefsHelper.get(getActivity(), "refuse_sdcard", false)) {
                //请求sd卡权限
                AppUtils.showSaveStorageDialog(getActivity(),
                        () -> StoragePermissionHelper.requestPermission(getActivity(),
                                Manifest.permission.MANAGE_EXTERNAL_STORAGE, "refuse_sdcard", () -> {
                                    // position is captured from the click, so the tool opened is
                                    // the one tapped, even though this runs only after the
                                    // permission result.
                                    openTool(tools.get(position).getId());
                                }));
            } else {
                //禁止访问外部sd卡
                AppUtils.showStorageRationale(getActivity(), "读取手机存储权限");
            }
        } else {
            //已经有权限了
            PrefsHelper.put(getActivity(), "refuse_sdcard", false);
            openTool(tools.get(position).getId());
        }
    }

    /**
     * Message 1000 re-reads the anchor types and re-runs initAnchorTypes. That method posts
     * another 1000 after five seconds while the types are still null, so the retry repeats until
     * the types arrive or the view is destroyed.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 1000) {
                anchorTypes = AnchorManager.instance().getAnchorTypes();
                initAnchorTypes();
            }
            return false;
        }
    });

    /**
     * Code "99" shows the saved collection from the database. Otherwise the "isShowYZS" preference
     * and the remote isSbcEnable switch decide which id prefixes are dropped. With both on, every
     * anchor is kept. With YZS on and SBC off, "sbc_" ids are dropped. With YZS off, "yzs_" ids
     * are dropped, and "sbc_" ids too if SBC is also off. For example, ids yzs_a, sbc_b and c with
     * both switches off leave only c.
     */
    private void filterAnchors(String mode) {
        if ("99".equals(mode)) {
            filteredAnchors.clear();
            filteredAnchors.addAll(AnchorManager.instance().getAnchorCollectionsFromDbList());
            // Returns early so the collection list is not replaced by the type query below.
            return;
        }
        anchors = AnchorManager.instance().getShowAnchors(mode);
        boolean yzs = (boolean) PrefsHelper.get(requireActivity(), "isShowYZS", false);
        boolean sbc = RemoteConfig.getInstance().isSbcEnable();
        if (yzs) {
            if (sbc) {
                // No filtering is needed in this branch, so the field is pointed at the anchors
                // list itself.
                filteredAnchors = anchors;
            } else {
                filteredAnchors.clear();
                for (int i = 0; i < anchors.size(); i++) {
                    if (!anchors.get(i).getDetail().getAnchor().getId().startsWith("sbc_")) {
                        filteredAnchors.add(anchors.get(i));
                    }
                }
            }
        } else {
            filteredAnchors.clear();
            for (int i = 0; i < anchors.size(); i++) {
                if (!anchors.get(i).getDetail().getAnchor().getId().startsWith("yzs_")) {
                    if (sbc)
                        filteredAnchors.add(anchors.get(i));
                    else if (!anchors.get(i)
                            .getDetail().getAnchor().getId().startsWith("sbc_")) {
                        filteredAnchors.add(anchors.get(i));
                    }
                }
            }
        }
    }

    /**
     * Handles the dialog's play button. It closes the dialog, turns emotion on, and stores the
     * style and degree of the sample at the adapter's selected index before calling openAnchor,
     * which receives that index as the emotion position.
     */
    private void playSample(EmotionAdapter emotionAdapter, Anchor anchor, BaseDialog dialog, View v) {
        dialog.dismiss();
        emotionAdapter.setSelectedIndex(emotionAdapter.getSelectedIndex());
        AppPreferences.getInstance().setIsVoiceEmotion(true);
        AppPreferences.getInstance().setVoiceEmotion(((AnchorDetail.SampleBean) emotionAdapter.getData().get(emotionAdapter.getSelectedIndex())).getStyle());
        AppPreferences.getInstance().setVoiceDegree(((AnchorDetail.SampleBean) emotionAdapter.getData().get(emotionAdapter.getSelectedIndex())).getDegree());
        openAnchor(emotionAdapter.getSelectedIndex(), "tts", anchor, anchor.getDetail().getAnchor().getId());
    }

    /**
     * Fills the name, type and tag arrays from anchorTypes, filters anchors for the first type and
     * installs a fresh AnchorAdapter2 on the list view. Each array has one slot more than there
     * are types, and the loop fills only the first size slots. With null types it schedules
     * message 1000 in five seconds instead of drawing anything.
     */
    private void initAnchorTypes() {
        if (anchorTypes != null) {
            itemNames = new String[anchorTypes.getItems().size() + 1];
            itemTypes = new String[anchorTypes.getItems().size() + 1];
            itemTags = new String[anchorTypes.getItems().size() + 1];
            for (int i = 0; i < anchorTypes.getItems().size(); i++) {
                itemNames[i] = anchorTypes.getItems().get(i).getName();
                itemTypes[i] = anchorTypes.getItems().get(i).getType();
                itemTags[i] = anchorTypes.getItems().get(i).getTag();
            }
            // The first type is the initial selection, matching setAnchors(..., 0) and setMode
            // below.
            filterAnchors(itemTypes[0]);
            anchorAdapter = new AnchorAdapter2(requireContext());
            anchorAdapter.setAnchors(filteredAnchors, 0);
            anchorAdapter.setMode(itemTypes[0]);
            // Type "9" opens the emotion picker. Any other type opens the anchor at once, with
            // index passed as the emotion position.
            anchorAdapter.setItemActionListener((index, pos, type) -> {
                Anchor anchor = filteredAnchors.get(pos);
                String anchorId = anchor.getDetail().getAnchor().getId();
                if ("9".equals(type)) {
                    showEmotionDialog(anchor);
                } else {
                    openAnchor(index, "tts", anchor, anchorId);
                }
            });
            mAnchorLV.setAdapter(anchorAdapter);
        } else {
            // The 5000 ms delay sets the retry interval; onDestroyView removes this message.
            handler.sendEmptyMessageDelayed(1000, 5000);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops a pending retry so the handler does not rebuild the list or call requireContext
        // after the view is gone.
        handler.removeMessages(1000);
        super.onDestroyView();
    }

    /**
     * Sets up the title bar and builds the five tools with ids 0 to 4. These ids are both their
     * grid positions and the cases in openTool. It then loads the anchor types, and it must run
     * after ButterKnife.bind because it uses the bound views.
     */
    private void initView() {
        ((TextView) rootView.findViewById(R.id.title)).setText(getString(R.string.app_name));
        rootView.findViewById(R.id.back).setVisibility(View.GONE);
        View head = rootView.findViewById(R.id.head);
        head.setBackgroundColor(Color.parseColor("#FFD11F"));
        onViewInit(head);

        tools.clear();
        tools.add(new ToolsBean(0, R.mipmap.menu_cut, getString(R.string.音频剪辑), null));
        tools.add(new ToolsBean(1, R.mipmap.menu_concat, getString(R.string.音频合并), null));
        tools.add(new ToolsBean(2, R.mipmap.menu_format, getString(R.string.格式转换), null));
        tools.add(new ToolsBean(3, R.mipmap.menu_add_background_sound,
                "加背景音", null));
        tools.add(new ToolsBean(4, R.mipmap.menu_more_tools, "更多工具", null));

        toolsAdapter = new ToolsMenuAdapter(requireContext(), R.layout.tools_menu_home_item);
        toolsAdapter.setItems(tools);
        toolsAdapter.setOnItemClickListener((rv, v, pos) -> {
            onToolClick(rv, v, pos);
        });
        mToolsRv.setAdapter(toolsAdapter);
        // Five columns place all five tools in one row.
        mToolsRv.setLayoutManager(new GridLayoutManager(requireContext(), 5));
        anchorTypes = AnchorManager.instance().getAnchorTypes();
        initAnchorTypes();
    }

    /**
     * Saves the chosen anchor's voice settings to AppPreferences, resetting speed to 50 each time.
     * It then posts refresh events so listeners reload the anchor, reports the choice under the
     * name of type selectedIndex, and finally asks the host to change tab. from chooses the second
     * event: "tts" posts "anchor", and anything else posts "anchor2".
     */
    private void openAnchor(int position, String from, Anchor anchor, String anchorId) {
        AppPreferences.getInstance().setIsSVipVoicePerson(anchor.getDetail().getAnchor().getIssvip());
        AppPreferences.getInstance().setVoicePersonId(anchorId);
        AppPreferences.getInstance().setVoicePersonName(anchor.getDetail().getAnchor().getName());
        AppPreferences.getInstance().setVoiceSpeed(50);
        AppPreferences.getInstance().setVoiceLanguage(anchor.getDetail().getAnchor().getLg());
        AppPreferences.getInstance().setIsSrt(anchor.getDetail().getAnchor().getIssrt());
        AppPreferences.getInstance().setVoiceEmotionPosition(position);
        RxBus.get().post("refresh", new RefreshEvent("anchor"));
        if (("tts".equals(from))) {
            RxBus.get().post("refresh", new RefreshEvent("anchor"));
        } else {
            RxBus.get().post("refresh", new RefreshEvent("anchor2"));
        }
        Analytics.report(itemNames[selectedIndex], anchor.getDetail().getAnchor().getId(),
                anchor.getDetail().getAnchor().getName());
        RefreshEvent changeIndex = new RefreshEvent("home_index");
        // Index 2 on "home_index" switches the home screen to the TTS tab, the same event the
        // tts_iv click posts.
        changeIndex.index = 2;
        RxBus.get().post("refresh", changeIndex);
    }

    /**
     * Requests MANAGE_EXTERNAL_STORAGE through XXPermissions with PermissionRequester as the
     * interceptor. Only on grant does it initialize the SDK and launch the tool for toolIndex;
     * indexes outside 0 to 4 do nothing.
     */
    private void openTool(int toolIndex) {
        XXPermissions permissionRequest = XXPermissions.with(requireActivity());
        permissionRequest.permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        permissionRequest.interceptor(new PermissionRequester());
        permissionRequest.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean g) {
                // Runs on every grant, before the switch picks a tool.
                MyApplication.getInstance().initSdkAfterPermission();
                switch (toolIndex) {
                    case 0:
                        //剪辑
                        AudioCutActivity.start(getActivity());
                        break;
                    case 1:
                        //合并
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), AudioMergeActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        //格式转换
                        AudioFormatActivity.start(getActivity());
                        break;
                    case 3:
                        //加背景音
                        AudioMixActivity.launch(getActivity());
                        break;
                    case 4:
                        //跳转到工具界面
                        RefreshEvent toolEvent = new RefreshEvent("home_index");
                        // Index 3 asks the host to switch to the tools tab rather than starting an
                        // activity here.
                        toolEvent.index = 3;
                        RxBus.get().post("refresh", toolEvent);
                        break;
                }
            }
        });
    }

    @OnClick({R.id
            .tts_iv, R.id.look_anchor_tv, R.id.vip_iv, R.id.recorder_iv})
    public void onClick(View view) {
        // tts_iv posts the same tab index 2 as openAnchor; the other three buttons open the anchor
        // list, charge and record screens.
        switch (view.getId()) {
            case R.id.tts_iv:
                RefreshEvent changeIndex = new RefreshEvent("home_index");
                changeIndex.index = 2;
                RxBus.get().post("refresh", changeIndex);
                break;
            case R.id.look_anchor_tv:
                startActivity(new Intent(requireActivity(), AnchorActivity.class));
                break;
            case R.id.vip_iv:
                startActivity(new Intent(requireActivity(), ChargeActivity.class));
                break;
            case R.id.recorder_iv:
                startActivity(new Intent(requireActivity(), RecordActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches rootView after this method
        // returns.
        rootView = inflater.inflate(R.layout.fragment_home2, null);
        // Binding must come before initView, which uses mToolsRv and mAnchorLV. The RxBus
        // registration lets this fragment receive bus events.
        ButterKnife.bind(this, rootView);
        RxBus.get().register(this);
        initView();
        return rootView;
    }

    /**
     * Builds a bottom dialog that lists the anchor's emotion samples in a seven-column grid. If
     * the adapter reports no data, it is given a copy of the anchor's samples. The title shows the
     * name and sample count, so 12 samples give "(12种情绪)". Selection starts at the first sample.
     * The compose button only closes the dialog, and the play button hands off to playSample.
     */
    @SuppressLint("DefaultLocale")
    public void showEmotionDialog(Anchor anchor) {
        EmotionAdapter emotionAdapter = new EmotionAdapter(requireContext());
        BaseDialog.BottomDialogBuilder builder = new BaseDialog.BottomDialogBuilder<>(requireActivity());
        builder.setContentView(R.layout.dialog_anchor_emotion);
        builder.setHeight(80);
        builder.setAnimStyle(R.style.BottomAnimStyle);
        builder.setOnClickListener(R.id.m_compose_tv, (d, v) -> {
            d.dismiss();
            emotionAdapter.setSelectedIndex(emotionAdapter.getSelectedIndex());
        });
        builder.setOnClickListener(R.id.tts_play_btn, (d, v) -> {
            playSample(emotionAdapter, anchor, d, v);
        });
        RecyclerView emotionList = builder.getContentView().findViewById(R.id.m_emotion_lv);
        ImageView headView = builder.getContentView().findViewById(R.id.iv_head);
        AppViewUtil.loadAnchorAvatar(requireActivity(), headView, anchor);
        emotionList.setLayoutManager(new GridLayoutManager(requireContext(), 7));
        List<AnchorDetail.SampleBean> emotions = emotionAdapter.getData();
        if (emotions == null || emotions.isEmpty()) {
            emotions = new ArrayList<>(anchor.getDetail().getSample());
            emotionAdapter.setData(emotions);
        }
        builder.setText(R.id.tv_title, String.format("%s(%d种情绪)",
                anchor.getDetail().getAnchor().getName(), emotions.size()));
        emotionAdapter.setData(emotions);
        emotionAdapter.setSelectedIndex(0);
        emotionAdapter.setMode(0);
        emotionAdapter.setSelection(0, -1);
        emotionList.setAdapter(emotionAdapter);
        builder.show();
    }

}
