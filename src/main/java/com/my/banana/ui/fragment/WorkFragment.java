/*
 * Shows the signed-in user's saved text-to-speech works in a grid loaded from TtsDataDao by user
 * id, and handles the item actions the adapter reports back: opening details, exporting behind
 * storage-permission and purchase checks, editing, revising and deleting. Refresh and playback
 * state arrive over RxBus on the "refresh" and "music" tags, so the fragment registers in
 * onCreateView and unregisters in onDestroy. Deferred work runs through one Handler keyed by
 * message codes: 4 plays an item, 6 finishes a purchase and exports, and 107 is a
 * self-rescheduling five-second poll. The ttsData field holds the item of the latest export and is
 * also what replays when playback finishes.
 */
package com.my.banana.ui.fragment;

import com.my.banana.common.util.PrefsHelper;
import com.my.banana.common.util.NameGenerator;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.base.ui.BaseFragment;
import com.my.banana.bl.bizinterface.OrderApi2;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.TtsDataDao;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.bl.rxbus.PlayerService;
import com.my.banana.bl.rxbus.PcmPlayEvent;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.bl.tts.Anchor;
import com.my.banana.bl.tts.AnchorManager;
import com.my.banana.bl.tts.VoicePerson;
import com.my.banana.login.callback.Action;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.common.util.AppPreferences;
import com.my.banana.common.util.AppUtils;
import com.my.banana.dialog.DialogHelper;
import com.my.banana.dialog.MoreDialog;
import com.my.banana.common.util.StoragePermissionHelper;
import com.my.banana.ui.adapter.TtsListAdapter;
import com.my.banana.ui.exportshare.ExportActivity;
import com.my.banana.ui.main.HomeActivity;
import com.my.banana.ui.play.WorkDetailActivity;
import com.my.banana.ui.tts.TTsSettingsActivity2;
import com.my.banana.ui.usercenter.OtherLoginActivity;
import com.my.banana.asr.AppViewUtil;

import java.util.ArrayList;
import java.util.List;


public class WorkFragment extends BaseFragment implements TtsListAdapter.TtsActionListener {

    private GridView gridView;
    private ArrayList<TTSData> ttsList = new ArrayList<>();
    private TtsListAdapter adapter;
    private View rootView;
    private ImageView backButton;      // 返回按钮引用
    private TextView titleView;
    /**
     * Index of the looping item, read from the "loop_index" preference, where -1 means none; it is
     * copied into adapter.position so the adapter can mark that row.
     */
    int loopIndex = -1;
    /**
     * Item last passed to onExport; requestPurchase, onExportClick and the play-finish replay all
     * read it, so it must be set before any of them run.
     */
    TTSData ttsData;

    LinearLayout emptyLayout;
    /**
     * Set by playWithDelay and cleared by onItemClick; a "play_finish" event schedules another
     * play only while this is true.
     */
    boolean isPlaying;

    /**
     * Sets isPlaying before queuing, then posts message 4 with the item 500 ms later; the handler
     * turns it into the play event.
     */
    private void playWithDelay(TTSData item) {
        isPlaying = true;
        Message message = new Message();
        message.what = 4;
        message.obj = item;
        handler.sendMessageDelayed(message, 500L);
    }

    private void onMakeWorkClick(View view) {
        // The cast assumes the fragment is hosted by HomeActivity; any other host throws
        // ClassCastException.
        HomeActivity activity = (HomeActivity) requireActivity();
        activity.showTab(0);
    }

    /**
     * Orders ttsData.orderId; on success the result goes to the handler as message 6, with arg1
     * set to 1 only when the returned string is "2", which makes the handler mark the item
     * purchased and save it before exporting; any other value still exports but saves nothing, and
     * a failure does nothing.
     */
    private void requestPurchase() {
        OrderApi2 orderApi = new OrderApi2(getActivity());
        orderApi.requestOrder(ttsData.orderId, new LoginListener() {
            @Override
            public void onSuccess(String amount) {
                Message message = new Message();
                message.obj = ttsData;
                message.what = 6;
                if (amount.equals("2")) {
                    message.arg1 = 1;
                } else {
                    message.arg1 = 0;
                }
                handler.sendMessage(message);
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    private void initTitleBar(View rootView) {
        onViewInit(rootView.findViewById(R.id.head));
        // 获取标题栏中的返回按钮
        backButton = rootView.findViewById(R.id.back);
        titleView = rootView.findViewById(R.id.title);
        backButton.setVisibility(View.GONE);
        titleView.setText("作品");
    }

    /**
     * Reloads the user's works from the DAO; the adapter is created on the first non-empty load
     * and only handed new items afterwards. Then the empty layout or the grid is shown. For
     * example, a first call with 3 items builds the adapter, and a later call with 0 items leaves
     * the adapter on its old items but hides the grid behind the empty layout.
     */
    private void refreshList() {
        TtsDataDao tDaos = TtsDataDao.getInstance(getActivity());
        ttsList = tDaos.getTtsList(UserInfo.getInstance().userId);
        if (ttsList != null && ttsList.size() > 0) {
            if (adapter == null) {
                int cnt = ttsList.size();
                rootView.findViewById(R.id.empty_layout).setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                adapter = new TtsListAdapter(ttsList, this, getActivity());
                gridView.setAdapter(adapter);
            } else {
                adapter.setItems(ttsList);
            }
        }

        if (ttsList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {
            // The grid is switched back on only when it is not already shown, so a refresh that
            // keeps items does not touch visibility.
            if (!gridView.isShown()) {
                emptyLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Not logged in opens the login screen; a paid item not yet bought starts the purchase
     * instead, and export then happens from handler message 6; otherwise the export screen opens
     * for the item.
     */
    private void onExportClick() {

        if (!UserInfo.getInstance().isLoggedIn()) {
            // 跳转到登录界面
            OtherLoginActivity.start(getActivity());
        } else {
            if (ttsData.isCash && !ttsData.mp3Purchased) {
                // 请求购买
                requestPurchase();
                return;
            }

            // 跳转到导出界面
            ExportActivity.launch(getActivity(), "tts", ttsData);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_work2, null);
        // Registered here and released in onDestroy, so events can arrive as soon as the view
        // exists.
        RxBus.get().register(this);

        initTitleBar(rootView);

        emptyLayout = rootView.findViewById(R.id.empty_layout);
        gridView = rootView.findViewById(R.id.work_list);
        rootView.findViewById(R.id.make_my_work_tv).setOnClickListener(this::onMakeWorkClick);

        // Restores the looping row before the adapter is built; -1 when nothing was saved.
        loopIndex = (int) PrefsHelper.get(getActivity(), "loop_index", -1);

        // The list and adapter are built only when storage access is granted; without it the empty
        // layout is shown and no adapter exists until refreshList creates one.
        if (AppUtils.hasStoragePermission(getActivity(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            TtsDataDao tDaos = TtsDataDao.getInstance(getActivity());
            ttsList = tDaos.getTtsList(UserInfo.getInstance().userId);
            if (ttsList.size() == 0) {
                rootView.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.empty_layout).setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
            adapter = new TtsListAdapter(ttsList, this, getActivity());
            gridView.setAdapter(adapter);
            AppViewUtil.fixGridViewHeight(gridView);
        } else {
            rootView.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }

        // Remembered so a later "work_index" event can detect a permission granted after the view
        // was made.
        hasStoragePermission = XXPermissions.isGranted(requireActivity(), "android.permission.MANAGE_EXTERNAL_STORAGE");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // Drops every pending message, which stops the 107 poll and any queued play or export
            // once the views are gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag("refresh")
            }
    )
    public void onRefresh(RefreshEvent event) {
        String action = event.action;
        if (action.equals("userinfo")) {
            ttsList.clear();
            refreshList();
        } else if (action.equals("save_file") || action.equals("export")) {
            ttsList.clear();
            ttsList.addAll(TtsDataDao.getInstance(getActivity()).getTtsList(UserInfo.getInstance().userId));
            if (action.equals("export")) {
                loopIndex = (int) PrefsHelper.get(getActivity(), "loop_index", -1);
                if (adapter != null) {
                    adapter.position = loopIndex;
                }
            }
            if (adapter != null) {
                adapter.setItems(ttsList);
            }
        } else if (action.equals("loop_status")) {
            loopIndex = (int) PrefsHelper.get(getActivity(), "loop_index", -1);
            if (adapter != null) {
                adapter.position = loopIndex;
                adapter.notifyDataSetChanged();
            }
        } else if (action.equals("stop_play")) {
            PcmPlayEvent pve = new PcmPlayEvent("pause_music_pcm");
            RxBus.get().post("music", pve);
            loopIndex = -1;
            if (adapter != null) {
                adapter.position = -1;
                adapter.notifyDataSetChanged();
            }
            handler.removeMessages(107);
        } else if (action.equals("delete_file")) {
            // This local shadows the ttsData field, so the field keeps the last exported item.
            TTSData ttsData = event.getTtsData();
            TtsDataDao.getInstance(getActivity()).delete(ttsData);
            refreshList();
        } else if ("work_index".equals(action)) {
            // Only acts while permission was missing before, rechecking it and reloading so works
            // appear once access is granted.
            if (!hasStoragePermission) {
                hasStoragePermission = XXPermissions.isGranted(requireActivity(), "android.permission.MANAGE_EXTERNAL_STORAGE");
                ttsList.clear();
                refreshList();
            }
        }
    }

    boolean hasStoragePermission = false;
    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    public void onExport(TTSData ttsData) {
        // Stored first because the permission callbacks call onExportClick, which reads the field.
        this.ttsData = ttsData;
        if (!AppUtils.hasStoragePermission(getActivity(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            // If the user has not refused storage before, an explanation dialog leads to the
            // permission request, and on grant the SDKs are initialised and the export continues;
            // after an earlier refusal only the rationale is shown. Either way this call returns
            // without exporting.
            boolean refuse_sdcard = (boolean) PrefsHelper.get(getActivity(), "refuse_sdcard", false);
            if (!refuse_sdcard) {
                AppUtils.showSaveStorageDialog(getActivity(), new Action() {
                    @Override
                    public void run() {
                        StoragePermissionHelper.requestPermission(getActivity(), "android.permission.MANAGE_EXTERNAL_STORAGE", "refuse_sdcard",
                                new Action() {
                                    @Override
                                    public void run() {
                                        MyApplication.getInstance().initSdks();
                                        onExportClick();
                                    }
                                });
                    }
                });
            } else {
                AppUtils.showStorageRationale(getActivity(), "读取手机存储权限");
            }
            return;
        }

        // With permission held, the refusal flag is reset so a later loss of access asks again.
        PrefsHelper.put(getActivity(), "refuse_sdcard", false);
        onExportClick();
    }

    public void deleteTts(TTSData ttsData) {
        TtsDataDao.getInstance(getActivity()).delete(ttsData);

        refreshList();
    }

    @Override
    public void onItemClick(int position) {
        isPlaying = false;
        RxBus.get().post("refresh", new RefreshEvent("stop_play"));
        Intent intent = new Intent(getActivity(), PlayerService.class);
        getActivity().stopService(intent);
        WorkDetailActivity.start2(ttsList, position, getActivity());
    }

    MoreDialog moreDialog;
    @Override
    public void onMoreClick(TTSData item, int position) {
        int price = 0;
        switch (item.type) {
            case 3:
                price = RemoteConfig.getInstance().getRecordPrice();
                break;
            case 5:
                price = item.coins;
                break;
            default:
                String[] voiceNames = item.voiceName.split(";");
                int[] prices = AnchorManager.instance().getAnchorPriceById(voiceNames[0], item.textLength);
                if (prices != null) {
                    price = prices[0];
                }
                break;
        }

        // One dialog is created and reused; its listener is replaced on each call so the actions
        // apply to the item just tapped, and the source is "older" when uploadId is 0.
        if (moreDialog == null) {
            moreDialog = new MoreDialog(getActivity());
        }
        moreDialog.setPosition(position);
        if (item.uploadId == 0) {
            moreDialog.setSource("older");
        } else {
            moreDialog.setSource("work");
        }
        moreDialog.setListener(new MoreDialog.OnActionListener() {
            @Override public void onAction(String action, int position) {
                if (action.equals("revise")) {
                    showInfoDialog(item);
                } else if (action.equals("edit")) {
                    editTts(item);
                } else if (action.equals("del")) {
                    deleteTts(item);
                }
            }
        });
        moreDialog.show();
    }

    public void editTts(TTSData ttsData) {
        if (ttsData != null) {
            // Type 3 items get their id, name, purchase flag and duration cleared and fresh time
            // stamps before going to the settings screen.
            if (3 == ttsData.type) {
                ttsData.ID = 0;
                ttsData.mp3worksName = "";
                ttsData.mp3Purchased = false;
                ttsData.duration = 0;
                ttsData.time = NameGenerator.generateTime();
                ttsData.filetime = NameGenerator.generateFileTime();
                TTsSettingsActivity2.start(requireActivity(), ttsData);
            } else {
                // More than one ";"-separated voice means a multi-voice work; both branches first
                // post "home_index" 2, then "tts_index" picks the multi (1) or single (0) tab.
                String[] voiceNames = ttsData.voiceName.split(";");
                if (voiceNames.length > 1) {
                    // 多人
                    RefreshEvent homeEvent = new RefreshEvent("home_index");
                    homeEvent.index = 2;
                    RxBus.get().post("refresh", homeEvent);

                    RefreshEvent ttsEvent = new RefreshEvent("tts_index");
                    ttsEvent.index = 1; // 选中返回到多人tab
                    RxBus.get().post("refresh", ttsEvent);

                    // Voice names and "|&|"-separated text segments are paired by position:
                    // voiceName "A;B" with text "hi|&|yo" gives persons (A, "hi") and (B, "yo").
                    String[] input = ttsData.text.split("\\|&\\|");
                    List<VoicePerson> list = new ArrayList<>();
                    for (int i = 0; i < input.length; i++) {
                        VoicePerson person = new VoicePerson();
                        person.name = voiceNames[i];
                        person.input = input[i];
                        Anchor a = AnchorManager.instance().getAnchorByName(person.name);
                        if (a != null) {
                            int icon = a.getIcon();
                            // An anchor icon of -1, or no anchor found, falls back to the default
                            // avatar.
                            if (-1 != icon) {
                                person.icon = icon;
                            } else {
                                person.icon = R.drawable.avatar_default;
                            }
                        } else {
                            person.icon = R.drawable.avatar_default;
                        }
                        if (a != null) {
                            // VIP status comes from the anchor's issvip string, true only when it
                            // is "1".
                            if (a.getDetail().getAnchor().getIssvip().equals("1")) {
                                person.issvip = true;
                            } else {
                                person.issvip = false;
                            }
                            person.id = a.getDetail().getAnchor().getId();
                        }
                        list.add(person);
                    }
                    // The built list is saved before "txtInput2" is posted, so whoever handles
                    // that event finds the voices in AppPreferences.
                    AppPreferences.getInstance().setMultiVoiceList(list);
                    RxBus.get().post("refresh", new RefreshEvent("txtInput2"));
                } else {
                    RefreshEvent homeEvent = new RefreshEvent("home_index");
                    homeEvent.index = 2;
                    RxBus.get().post("refresh", homeEvent);

                    RefreshEvent ttsEvent = new RefreshEvent("tts_index");
                    ttsEvent.index = 0; // 选中返回到单人tab
                    RxBus.get().post("refresh", ttsEvent);

                    // The trimmed text is copied to the clipboard only when that option is
                    // enabled, but is always cached under "cache".
                    String content = ttsData.text.trim();
                    if (AppPreferences.getInstance().isClipboardEnable()) {
                        ClipboardManager manager = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        manager.setText(content);
                    }
                    PrefsHelper.put(requireActivity(), "cache", content);
                    // The whole voiceName is used as the anchor name; voice preferences are
                    // written only when it is found, while the background music name is always
                    // set.
                    Anchor anchor = AnchorManager.instance().getAnchorByName(ttsData.voiceName);
                    if (anchor != null) {
                        AppPreferences.getInstance().setVoicePersonId(anchor.getDetail().getAnchor().getId());
                        AppPreferences.getInstance().setVoicePersonName(anchor.getDetail().getAnchor().getName());
                        AppPreferences.getInstance().setIsSVipVoicePerson(anchor.getDetail().getAnchor().getIssvip());
                        AppPreferences.getInstance().setIsSrt(anchor.getDetail().getAnchor().getIssrt());
                    }
                    AppPreferences.getInstance().setBackgroundMusicName(ttsData.bgMusicName);
                    RxBus.get().post("refresh", new RefreshEvent("anchor"));
                    RxBus.get().post("refresh", new RefreshEvent("txtInput"));
                }
            }
        }
    }

    /**
     * 显示录音信息对话框
     */
    public void showInfoDialog(TTSData ttsData) {
        if (ttsData != null) {
            DialogHelper.showSaveAudioDialog(requireActivity(), ttsData, new DialogHelper.SaveCallback() {
                @Override
                public void onComplete() {
                    // Reloads the list once the dialog reports it saved, so changed details show.
                    refreshList();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Built while the fragment is created, so it runs on that thread's looper; every case casts
     * msg.obj back to TTSData.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4: {
                    TTSData ttsData = (TTSData) msg.obj;
                    PcmPlayEvent playEvent = new PcmPlayEvent("play_music_pcm");

                    playEvent.mp3Path = ttsData.mixPcmFileName;
                    playEvent.pcmPath = ttsData.rawPcmFileName;
                    playEvent.url = ttsData.ossMp3Url;
                    playEvent.offset = 0;
                    playEvent.loopCount = 0;
                    // Math.toIntExact throws ArithmeticException if the duration in milliseconds
                    // exceeds the int range.
                    playEvent.durationMs = Math.toIntExact(ttsData.getDurationLong());
                    RxBus.get().post("music", playEvent);
                    // Starting playback also starts the 107 poll.
                    handler.sendEmptyMessage(107);
                }
                break;
                case 6: {
                    TTSData ttsData = (TTSData) msg.obj;
                    // arg1 is 1 only for the "2" purchase result; the item is marked bought and
                    // saved, and export runs in both cases.
                    if (msg.arg1 == 1) {
                        ttsData.mp3Purchased = true;
                        TtsDataDao.getInstance(getActivity()).update(ttsData);
                    }
                    ExportActivity.launch(getActivity(), "tts", ttsData);
                    handler.sendEmptyMessage(107);
                    break;
                }
                case 107: {
                    isMicrophoneBusy();
                    // Removing queued 107 messages before rescheduling keeps only one poll
                    // pending, however many times 107 is sent.
                    handler.removeMessages(107);
                    handler.sendEmptyMessageDelayed(107, 5000L);
                }
                break;
                default:
                    break;
            }
            return false;
        }
    });

    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag("music")
            }
    )
    public void onRefresh(PcmPlayEvent event) {
        String action = event.action;
        if (action.equals("play_finish") && isPlaying) {
            if (com.my.banana.common.util.AppUtils.isRapidRepeat(1000)) {
                PcmPlayEvent pve = new PcmPlayEvent("pause_music_pcm");
                RxBus.get().post("music", pve);
            }

            playWithDelay(ttsData);
        }
    }
}
